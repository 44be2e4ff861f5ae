package app.posts

/**
 * Ties one attachment action to its progress value and a count.
 */
data class PostAttachmentsDownloadingActionProgress(
        val action: AttachmentAction,
        val progress: Double,
        val count: Int)
