package app.posts

/**
 * The post's attachments by kind; the progress may be null.
 */
data class PostAttachmentsResult(
        val photos: List<PostAttachmentPhotoResult>,
        val files: List<PostAttachmentFileResult>,
        val documents: List<PostAttachmentDocumentResult>,
        val downloadingActionProgress: PostAttachmentsDownloadingActionProgress?)
