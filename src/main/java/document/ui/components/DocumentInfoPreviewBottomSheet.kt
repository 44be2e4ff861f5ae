/*
 * Shows a modal bottom sheet that previews a document's info whenever data is non-null. The sheet
 * has a header row, with the client name centred and a close button at the end, followed by
 * DocumentInfoPreviewContent, which receives the resend-email callback. The sheet's close button
 * and its own dismiss request both call onDismiss. Nothing here clears data, so the sheet stays on
 * screen until the caller passes null.
 */
package document.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import app.viewdata2.DocumentInfoPreviewViewData
import app.viewdata3.EmailComposeViewData
import ui.components.core.PlatformTextWithFallback

/**
 * The sheet-state helpers and ModalBottomSheet used below are experimental Material 3 APIs, so
 * they need this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentInfoPreviewBottomSheet(
    data: DocumentInfoPreviewViewData?,
    onResendEmail: (EmailComposeViewData) -> Unit,
    onDismiss: () -> Unit
) {
    // In inspection mode the sheet state starts expanded
    val state =
        if (LocalInspectionMode.current) rememberStandardBottomSheetState(SheetValue.Expanded)
        else rememberModalBottomSheetState(true)

    // The state is remembered above this check, so the same state object survives while data
    // switches between null and non-null.
    if (data != null) {
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = state,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // The 48dp horizontal padding keeps a long client name from running under the
                // close button, which is aligned to the end of the same Box.
                PlatformTextWithFallback(
                    viewData = data.clientName,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 48.dp),
                    style = MaterialTheme.typography.titleLarge,
                )

                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(horizontal = 4.dp)
                ) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }

            // With weight 1f and fill = false, the content can shrink to leave room for the header
            // when it is tall, but it does not stretch to fill the sheet when it is short.
            DocumentInfoPreviewContent(Modifier.weight(1f, fill = false), data, onResendEmail)
        }
    }
}
