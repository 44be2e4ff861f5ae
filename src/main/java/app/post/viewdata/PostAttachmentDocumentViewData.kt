/*
 * Describes a document attachment: nullable deleted-document text and summary, plus delete-button
 * visibility.
 */
package app.post.viewdata

data class PostAttachmentDocumentViewData(
    val attachmentKey: String,
    val documentDeletedText: String?,
    val summary: PostAttachmentDocumentSummaryViewData?,
    val isDeleteButtonVisible: Boolean
)
