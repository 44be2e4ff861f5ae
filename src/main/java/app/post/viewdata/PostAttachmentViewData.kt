package app.post.viewdata

/**
 * Lists are nullable and untyped, so element types are not checked at compile time.
 */
data class PostAttachmentViewData(
    val photos: List<*>?,
    val documents: List<*>?,
    val files: List<*>?
)
