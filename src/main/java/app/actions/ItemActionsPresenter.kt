package app.actions

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.device.files.InputFile
import app.posts.AttachmentAction
import app.posts.AttachmentsController
import app.posts.AttachmentsController.DownloadResult
import app.contract.StringFormatter
import app.menu.ActionType

class ItemActionsPresenter(
    private val liveInstance: ScopedStateHolder,
    private val eventsObserverStore: ObserverSet<FileAttachment>
) {
    private fun runAttachmentAction(attachmentKey: String, action: AttachmentAction) {
        liveInstance.addAction { _, viewModel ->
            val result = viewModel.attachFileTo(action, attachmentKey)
            // Only a completed download reaches observers; anything else passes silently.
            if (result is AttachmentsController.DownloadResult.Completed) {
                // Each downloaded file is delivered to the observers separately
                for (file in result.files) {
                    val attachment = AttachmentMapper.toAttachment(file, action)
                    eventsObserverStore.forEachCallback { r -> r.handleAttachment(attachment) }
                }
            }
        }
    }

    init {
        // Added at construction, before any action from the methods below.
        liveInstance.addAction { _, state ->
            state.refreshPost()
        }
    }

    fun reset() {
        liveInstance.addAction { _, state ->
            state.clearDrafts()
        }
    }

    fun onCommentChanged(currentComment: String) {
        liveInstance.addAction { _, state -> state.updateComment(currentComment) }
    }

    fun removeComment(commentKey: String) {
        liveInstance.addAction { _, state -> state.saveAttachment(commentKey) }
    }

    fun stopEditing() {
        liveInstance.addAction { _, state -> state.setPendingDelete(false) }
    }

    fun checkPermissions() {
        liveInstance.addAction { callback, state ->
            val uploads = state.uploadPending()
            // The message goes out only when uploadPending returns false.
            if (!uploads) {
                eventsObserverStore.forEachCallback { r -> r.showMessage(callback.locale.pendingCheckFailedText()) }
            }
        }
    }

    fun openAttachment(attachmentKey: String) {
        runAttachmentAction(attachmentKey, AttachmentAction.FILE_OPEN)
    }

    fun saveAttachmentCopy(attachmentKey: String) {
        runAttachmentAction(attachmentKey, AttachmentAction.FILE_SAVE_COPY)
    }

    fun shareAttachment(attachmentKey: String) {
        runAttachmentAction(attachmentKey, AttachmentAction.FILE_SHARE)
    }

    fun removeAttachment(attachmentKey: String) {
        liveInstance.addAction { _, state -> state.removeAttachment(attachmentKey) }
    }

    fun performAction(actionKey: String) {
        liveInstance.addAction { callback, state ->
            when (val action = ActionType.fromKey(actionKey) ?: error("Invalid action $actionKey")) {
                ActionType.EDIT -> {
                    eventsObserverStore.forEachCallback { r -> r.startEditing() }
                }
                ActionType.SHARE_PHOTOS -> {
                    when (val result = state.reloadComments()) {
                        // A cancelled reload notifies nobody.
                        DownloadResult.Cancelled -> {
                            // Do nothing
                        }
                        is DownloadResult.Completed -> {
                            // Observers get only each file's extension, not the file itself; an
                            // empty result yields an empty list.
                            val files = result.files.map { it.extension }
                            eventsObserverStore.forEachCallback { r -> r.sharePhotos(files) }
                        }
                    }
                }
                ActionType.SHARE_FILES -> {
                    when (val result = state.reloadAttachments()) {
                        DownloadResult.Cancelled -> {
                            // Do nothing
                        }
                        is DownloadResult.Completed -> {
                            val files = result.files.map { it.extension }
                            eventsObserverStore.forEachCallback { r -> r.shareFiles(files) }
                        }
                    }
                }
                ActionType.SEND_EMAIL -> {
                    when (val result = state.reloadPreview()) {
                        DownloadResult.Cancelled -> {
                            // Do nothing
                        }
                        is DownloadResult.Completed -> {
                            // Subject and body are rebuilt for each observer, from the state at
                            // the moment that observer is called.
                            eventsObserverStore.forEachCallback { r ->
                                val content = state.attachmentStore.result.valueOrNull()?.content?.message ?: ""
                                val subject = StringFormatter.format(
                                    callback.locale.emailSubjectFormat(),
                                    state.previewText ?: error("Project name was unexpectedly null")
                                )

                                val files = result.files.map { it.extension }
                                r.sendEmail(subject, content, files)
                            }
                        }
                    }
                }
                ActionType.DELETE -> {
                    // Only the flag is set here; no observer is told, and stopEditing clears it
                    // again.
                    state.setPendingDelete(true)
                }
            }
        }
    }

    fun submit() {
        liveInstance.addAction { _, state -> state.loadComment() }
    }

    fun addFile(file: InputFile) {
        liveInstance.addAction { callback, state ->
            val result = state.sendAttachment(file)
            // Observers hear only about a failed add; a successful one sends nothing.
            if (!result) {
                eventsObserverStore.forEachCallback { r ->
                    r.showMessage(callback.locale.fileAddFailedText())
                }
            }
        }
    }
}
