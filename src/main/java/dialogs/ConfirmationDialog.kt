package dialogs

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.model3.DialogViewData
import components.PlatformRedButton
import components.platformTextButton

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
          // With confirmOnDismiss false, back press and outside taps are ignored, and only the
          // cancel button calls onDismiss.
          onDismiss()
        }
      },
      confirmButton = {
        d.getConfirmButtonText()?.let { text ->
          when {
            d.getConfirmButtonIsDestructive() -> PlatformRedButton(text, onConfirm)
            else -> platformTextButton(text = text, onButtonClicked = onConfirm)
          }
        }
      },
      dismissButton = { platformTextButton(text = d.getCancelButtonText(), onButtonClicked = onDismiss) },
      title = { Text(d.getTitle()) },
      text = { Text(d.getMessage()) },
      shape = RoundedCornerShape(8.dp)
    )
  }
}
