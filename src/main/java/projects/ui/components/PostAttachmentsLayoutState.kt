package projects.ui.components

import app.post.viewdata.PhotoAttachment2

/**
 * featuredPhotos holds at most four photos. remainingPhotosCount counts the photos in
 * remainingPhotosByRows.
 */
data class PostAttachmentsLayoutState(
    val isCompactScreen: Boolean,
    val maxPhotosPerRow: Int,
    val featuredPhotos: List<PhotoAttachment2>,
    val allPhotos: List<PhotoAttachment2>,
    val remainingPhotosByRows: List<List<PhotoAttachment2>>,
    val remainingPhotosCount: Int,
)
