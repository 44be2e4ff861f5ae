/*
 * Carries a photo attachment's key, optional file summary, width and height.
 */
package app.posts

import app.files.FileSummaryResult

data class PostAttachmentPhotoResult(
    val key: String,
    val fileSummary: FileSummaryResult?,
    val width: Int?,
    val height: Int?,
)
