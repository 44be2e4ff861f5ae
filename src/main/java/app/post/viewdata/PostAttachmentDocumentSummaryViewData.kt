/*
 * Carries only display-ready strings summarising a document attached to a post; only paymentStatus
 * is nullable.
 */
package app.post.viewdata

data class PostAttachmentDocumentSummaryViewData(
    val documentKey: String, val name: String, val createdAtFormatted: String,
    val sendStatus: String, val paymentStatus: String?, val total: String
)
