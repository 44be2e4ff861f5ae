package app.posts

import app.files.FileSummaryResult
import app.model2.ImageMetadata
import app.phonechange.UserResult

/**
 * One comment of a post as FileDetailPresenter publishes it once its author has loaded; the file
 * summary is null until the photo's first summary arrives.
 */
data class CommentResult(
    val commentKey: String,
    val createdBy: UserResult,
    val createdAt: String,
    val message: String?,
    val fileSummary: FileSummaryResult?,
    val imageMetadataData: ImageMetadata?,
    val type: CommentType,
    val isReceivedServerSide: Boolean
)
