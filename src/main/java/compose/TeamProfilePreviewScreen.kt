package compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import app.model3.FileViewData
import app.teamprofile.viewdata.Navigator
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformScaffold

/**
 * Draws the team profile preview from the navigator. While the navigator is null, the title, edit
 * button and body all resolve to null or are skipped, and showContent is false.
 */
@Composable
fun TeamProfilePreviewScreen(
    navigator: Navigator?,
    onEditProfileSelected: () -> Unit,
    onLogoSelected: (FileViewData?) -> Unit,
) {
    // navigationIcon is a composable lambda only when editButtonText is non-null, and it shows
    // that text on a button wired to onEditProfileSelected. Otherwise null is passed.
    PlatformScaffold(
        title = navigator?.titleText,
        showContent = navigator != null,
        navigationIcon = navigator?.editButtonText?.let { actionLabel ->
            {
                // In the bar, the button takes the bar's own content colour.
                PlatformOutlineButton(text = actionLabel, onClick = onEditProfileSelected,
                    color = MaterialTheme.colorScheme.onPrimary)
            }
        },
    ) { paddingValues ->
        navigator?.let { navigatorData ->
            TeamProfilePreviewContent(
                state = navigatorData,
                contentPadding = paddingValues,
                onLogoSelected = {
                    // Only forward an actual selection
                    if (it != null) {
                        // Null selections are dropped here, so the caller's onLogoSelected is
                        // never invoked with null even though its parameter type allows it.
                        onLogoSelected(it)
                    }
                }
            )
        }
    }

}
