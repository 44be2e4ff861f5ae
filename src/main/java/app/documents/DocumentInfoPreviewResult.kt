/*
 * Holds one document's full info preview: client, project, creator and business email, the
 * edit-permission flag and its workflow previews.
 */
package app.documents

data class DocumentInfoPreviewResult(
    val canEditEstimatesAndInvoices: Boolean,
    val clientName: String?,
    val clientKey: String?,
    val projectName: String?,
    val projectKey: String?,
    val createdAt: String,
    val createdByUserName: String,
    val businessEmail: String?,
    val workflows: List<DocumentInfoPreviewWorkflow>
)
