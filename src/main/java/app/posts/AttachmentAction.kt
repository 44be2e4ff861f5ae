package app.posts

/**
 * What a post attachment download is for. SummaryBuilder names every constant in an exhaustive
 * when, so these six are all.
 */
enum class AttachmentAction {
    FILE_OPEN,
    FILE_SHARE,
    FILE_SAVE_COPY,
    PHOTOS_SHARE,
    FILES_SHARE,
    ALL_ATTACHMENTS_EMAIL,
}
