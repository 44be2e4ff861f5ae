package app.posts

/**
 * The lists are star-projected, so callers must cast elements; the progress may be null.
 */
data class PostAttachmentsResult(
        val photos: List<*>,
        val files: List<*>,
        val documents: List<*>,
        val downloadingActionProgress: PostAttachmentsDownloadingActionProgress?)
