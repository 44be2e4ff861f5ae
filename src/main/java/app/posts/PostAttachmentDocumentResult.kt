package app.posts

import app.documents.DocumentListItemResult

// Live result for a document attached to a post, including document availability and list metadata.
data class PostAttachmentDocumentResult(
    val key: String,
    val isDocumentDeleted: Boolean?,
    val documentListItem: DocumentListItemResult?
)
