package app.download

import app.posts.AttachmentAction
import app.posts.AttachmentsController

/**
 * Turns a downloaded attachment file into the event its observers get; the action tells whether
 * the file is to be opened, shared or saved as a copy.
 */
object AttachmentMapper {
    fun toEvent(file: AttachmentsController.DownloadFile, action: AttachmentAction): DownloadedFileEvent =
        DownloadedFileEvent(
            path = file.path,
            filename = file.filename,
            extension = file.extension,
            isOpening = action == AttachmentAction.FILE_OPEN,
            isSharing = action == AttachmentAction.FILE_SHARE,
            isSavingCopy = action == AttachmentAction.FILE_SAVE_COPY,
        )
}
