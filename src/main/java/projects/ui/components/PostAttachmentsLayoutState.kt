/*
 * Holds the result of splitting a post's attachment photos into a featured group and leftover
 * rows, plus the row width that was used.
 */
package projects.ui.components

import app.post.viewdata.PostAttachmentPhotoViewData

data class PostAttachmentsLayoutState(
    val isCompactScreen: Boolean,
    val maxPhotosPerRow: Int,
    val featuredPhotos: List<PostAttachmentPhotoViewData>,
    val allPhotos: List<PostAttachmentPhotoViewData>,
    val remainingPhotosByRows: List<List<PostAttachmentPhotoViewData>>,
    val remainingPhotosCount: Int,
)
