/*
 * Describes a file attachment for display, with size, extension and action labels held as strings.
 */
package app.post.viewdata

import app.model3.FileViewData

/**
 * statusLabel and file are nullable, so a view must handle either being absent.
 */
data class PostAttachmentFileViewData(
    val attachmentKey: String, val name: String,
    val size: String, val extension: String,
    val statusLabel: String?,
    val file: FileViewData?, val isDeleteButtonVisible: Boolean,
    val actionShareText: String, val actionSaveCopyText: String
)
