package dialogs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import app.data2.LocalPaletteHolder
import app.model3.DialogViewData
import java.util.UUID

/**
 * @param shouldPrompt Flag indicating if dialog should be prompted
 * @param dialogViewData [DialogViewData] with the dialog data, null by default
 * @param onConfirm Lambda function to be invoked on confirming the action, empty by default
 */
@Composable
fun NavigationPrompt(
    shouldPrompt: Boolean = false,
    dialogViewData: DialogViewData? = null,
    onConfirm: () -> Unit = {},
) {
    val promptNavigator = LocalPaletteHolder.getLocalPalette().current
    // Remembered so the id stays fixed across recompositions; each placed prompt gets its own id.
    val promptId = remember { UUID.randomUUID().toString() }

    // The dialog shows only while the caller asks for a prompt and the navigator's status for this
    // id is true.
    if (shouldPrompt && promptNavigator.getStatus(promptId).value) {
        ConfirmationDialog(
            dialog = dialogViewData,
            onConfirm = {
                onConfirm()
                promptNavigator.clearAndNavigateBack()
            },
            onDismiss = {
                promptNavigator.hide(promptId)
            },
            false,
        )
    }

    // Re-runs when shouldPrompt changes, passing the new value to the navigator under this id.
    LaunchedEffect(key1 = promptId, key2 = shouldPrompt) {
        promptNavigator.updatePrompt(promptId, shouldPrompt)
    }
}
