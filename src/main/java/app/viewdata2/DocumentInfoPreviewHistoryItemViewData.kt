/*
 * Holds one preview history entry. Only viewKey, title and date are required, and every report
 * field defaults to null.
 */
package app.viewdata2

import app.viewdata3.EmailComposeViewData

data class DocumentInfoPreviewHistoryItemViewData(
    val viewKey: String,
    val title: String,
    val date: String,
    val description: String? = null,
    val reportFilename: String? = null,
    val reportUrl: String? = null,
    val reportResendText: String? = null,
    val reportResendWorkflowKey: String? = null,
    val reportEmailCompose: EmailComposeViewData? = null,
)
