/*
 * Renders an optional confirm/cancel alert for a DialogViewData and hands button presses and
 * outside dismissals to the caller's callbacks.
 */
package dialogs

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.model3.DialogViewData
import ui.components.core.PlatformRedButton
import ui.components.core.PlatformTextButton

@Composable
fun ConfirmationDialog(
  dialog: DialogViewData?,
  onConfirm: () -> Unit = {},
  onDismiss: () -> Unit,
  confirmOnDismiss: Boolean = true
) {
  // A null dialog renders nothing.
  dialog?.let { d ->
    AlertDialog(
      onDismissRequest = {
        if (confirmOnDismiss) {
          // An outside dismiss is passed on only when confirmOnDismiss is true, and otherwise the
          // dialog stays open.
          onDismiss()
        }
      },
      confirmButton = {
        d.confirmButtonText?.let { text ->
          when {
            // A null confirmButtonText draws no confirm button, and a destructive flag picks the
            // red button.
            d.confirmButtonIsDestructive -> PlatformRedButton(text, onConfirm)
            else -> PlatformTextButton(text = text, onClick = onConfirm)
          }
        }
      },
      dismissButton = { PlatformTextButton(text = d.cancelButtonText, onClick = onDismiss) },
      title = { Text(d.title) },
      text = { Text(d.message) },
      shape = RoundedCornerShape(8.dp)
    )
  }
}
