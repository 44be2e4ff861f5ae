/*
 * Shows a modal dialog with a title, a linear progress bar filled from the view data's progress
 * value, and one text button labelled with its cancel text that calls onCancel. The progress bar
 * sits below the title, padded by the theme's content top padding.
 */
package dialogs

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ThemePaddings
import app.post.viewdata.ProgressDialogViewData
import ui.components.core.PlatformLinearProgress
import ui.components.core.PlatformTextButton

@Composable
fun DeterminateProgressDialog(
    viewData: ProgressDialogViewData,
    onCancel: () -> Unit
) {
    // The empty onDismissRequest ignores outside taps and back presses, so the dialog is left only
    // through the cancel button's onCancel.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            PlatformTextButton(
                text = viewData.cancelButtonText,
                onClick = onCancel
            )
        },
        title = {
            Text(viewData.title)
        },
        text = {
            PlatformLinearProgress(
                modifier = Modifier.padding(top = ThemePaddings.contentTopPadding()),
                progress = viewData.progress,
            )
        },
        shape = RoundedCornerShape(8.dp)
    )
}
