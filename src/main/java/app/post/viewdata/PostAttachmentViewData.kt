package app.post.viewdata

/**
 * Lists are nullable; an empty section is null rather than an empty list.
 */
data class PostAttachmentViewData(
    val photos: List<PostAttachmentPhotoViewData>?,
    val documents: List<PostAttachmentDocumentViewData>?,
    val files: List<PostAttachmentFileViewData>?
)
