/*
 * Describes one file attached to a post, with an optional summary and generation.
 */
package app.posts

import app.files.FileSummaryResult

data class PostAttachmentFileResult (
    val key: String,
    val name: String,
    val sizeInBytes: Long,
    val extension: String,
    val fileSummary: FileSummaryResult?,
    val generation: String?
)
