/*
 * Lays out the body as one scrolling column: the labelled client and project names, a history
 * header, then one padded block per history item. The caller's modifier comes first, so a weight
 * set by DocumentInfoPreviewBottomSheet applies before the scroll and the padding. A resend tap
 * only hands the item's email draft to onResendEmail.
 */
package document.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.viewdata2.DocumentInfoPreviewViewData
import app.viewdata3.EmailComposeViewData
import ui.components.core.PlatformTextWithFallback

/**
 * The info sheet's body: the client and the project, then the document's history. An item with a
 * resend text and an email draft offers to send that email again.
 */
@Composable
fun DocumentInfoPreviewContent(
    modifier: Modifier,
    data: DocumentInfoPreviewViewData,
    onResendEmail: (EmailComposeViewData) -> Unit
) {
    // Scroll comes before padding, so the 16dp inset scrolls with the content.
    Column(modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(data.clientLabel, style = MaterialTheme.typography.labelMedium)
        PlatformTextWithFallback(viewData = data.clientName)
        Text(data.projectLabel, Modifier.padding(top = 8.dp), style = MaterialTheme.typography.labelMedium)
        PlatformTextWithFallback(viewData = data.projectName)
        Text(data.historyHeader, Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium)
        // An empty history leaves only the header.
        data.history.forEach { item ->
            Column(Modifier.padding(vertical = 8.dp)) {
                Text(item.title)
                Text(item.date, style = MaterialTheme.typography.bodySmall)
                // A null description adds no line.
                item.description?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                val resendText = item.reportResendText
                val email = item.reportEmailCompose
                // The button shows only when both values are non-null; the locals let the null
                // checks smart-cast.
                if (resendText != null && email != null) {
                    TextButton(onClick = { onResendEmail(email) }) { Text(resendText) }
                }
            }
        }
    }
}
