package app.actions

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.device.files.InputFile
import app.posts.AttachmentAction
import app.posts.AttachmentsController
import app.posts.AttachmentsController.DownloadResult
import app.contract.StringFormatter
import app.actions.type.ActionType
import app.download.AttachmentMapper
import app.posts.PostPreviewPresenter
import localize.LocalizedState

/**
 * Every public call queues a lambda on liveInstance that receives a callback (used only for its
 * locale strings) and the state object. Results are pushed to every registered FileActionCallbacks
 * observer through eventsObserverStore.
 */
class ItemActionsPresenter(
    private val liveInstance: ScopedStateHolder<LocalizedState, PostPreviewPresenter>,
    private val eventsObserverStore: ObserverSet<FileActionCallbacks>
) {
    /**
     * Open, save-copy and share all route through here. Only a Completed result reaches observers,
     * so any other result is dropped without an event; two downloaded files produce two separate
     * onDownloadedFile rounds, one per mapped event.
     */
    private fun runAttachmentAction(attachmentKey: String, action: AttachmentAction) {
        liveInstance.addAction { _, viewModel ->
            val result = viewModel.attachFileTo(action, attachmentKey)
            if (result is AttachmentsController.DownloadResult.Completed) {
                // Each downloaded file is delivered to the observers separately
                for (file in result.files) {
                    val attachment = AttachmentMapper.toEvent(file, action)
                    eventsObserverStore.forEachCallback { r -> r.onDownloadedFile(attachment) }
                }
            }
        }
    }

    init {
        // Queued at construction, so markPostRead is the first action this presenter adds to
        // liveInstance.
        liveInstance.addAction { _, state ->
            state.markPostRead()
        }
    }

    fun reset() {
        liveInstance.addAction { _, state ->
            state.clearDownloads()
        }
    }

    fun onCommentChanged(currentComment: String) {
        liveInstance.addAction { _, state -> state.updateComment(currentComment) }
    }

    fun removeComment(commentKey: String) {
        liveInstance.addAction { _, state -> state.saveAttachment(commentKey) }
    }

    fun stopEditing() {
        // Clears the pending-delete flag that the DELETE branch of performAction sets to true.
        liveInstance.addAction { _, state -> state.setPendingDelete(false) }
    }

    fun deletePost() {
        liveInstance.addAction { callback, state ->
            val deleted = state.deletePost()
            // The message goes out only when deletePost returns false.
            if (!deleted) {
                // The error text comes from the callback's locale, so it is resolved when the
                // queued action runs rather than when deletePost is called.
                eventsObserverStore.forEachCallback { r -> r.onSnackBarError(callback.locale.postDeleteFailure()) }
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
        // When ActionType.fromKey returns null, error throws IllegalStateException, but only when
        // this queued action runs, not at the moment performAction is called.
        liveInstance.addAction { callback, state ->
            when (val action = ActionType.fromKey(actionKey) ?: error("Invalid action $actionKey")) {
                ActionType.EDIT -> {
                    eventsObserverStore.forEachCallback { r -> r.onNavigateToPostEdit() }
                }
                ActionType.SHARE_PHOTOS -> {
                    when (val result = state.reloadComments()) {
                        DownloadResult.Cancelled -> {
                            // Do nothing
                        }
                        is DownloadResult.Completed -> {
                            // Observers get each file's path; an empty result yields an empty list.
                            val files = result.files.map { it.path }
                            eventsObserverStore.forEachCallback { r -> r.onSharePhotosReady(files) }
                        }
                    }
                }
                // Same pattern as SHARE_PHOTOS, but the files come from reloadAttachments and are
                // delivered through onShareFilesReady.
                ActionType.SHARE_FILES -> {
                    when (val result = state.reloadAttachments()) {
                        DownloadResult.Cancelled -> {
                            // Do nothing
                        }
                        is DownloadResult.Completed -> {
                            val files = result.files.map { it.path }
                            eventsObserverStore.forEachCallback { r -> r.onShareFilesReady(files) }
                        }
                    }
                }
                ActionType.SEND_EMAIL -> {
                    when (val result = state.reloadPreview()) {
                        DownloadResult.Cancelled -> {
                            // Do nothing
                        }
                        is DownloadResult.Completed -> {
                            // The body, subject and path list are built inside the observer loop,
                            // so they are recomputed for each observer; with no observers
                            // registered, the previewText null check never runs. The body falls
                            // back to an empty string when the store's value or any nested field
                            // is null.
                            eventsObserverStore.forEachCallback { r ->
                                val content = state.getAttachmentStore().result.value?.content?.message ?: ""
                                // The locale's subject format is filled with previewText; a null
                                // previewText throws IllegalStateException from inside the loop,
                                // after any earlier observers have already been notified.
                                val subject = StringFormatter.format(
                                    callback.locale.emailSubjectFormat(),
                                    state.previewText ?: error("Project name was unexpectedly null")
                                )

                                val files = result.files.map { it.path }
                                r.onSendEmailReady(subject, content, files)
                            }
                        }
                    }
                }
                // This branch only sets the pending-delete flag; the actual removal goes through
                // deletePost, which calls state.deletePost.
                ActionType.DELETE -> {
                    state.setPendingDelete(true)
                }
            }
        }
    }

    fun submit() {
        liveInstance.addAction { _, state -> state.sendComment() }
    }

    fun addFile(file: InputFile) {
        liveInstance.addAction { callback, state ->
            val result = state.sendAttachment(file)
            // A false result from sendAttachment sends observers a localized snackbar error, while
            // a true result produces no event at all.
            if (!result) {
                eventsObserverStore.forEachCallback { r ->
                    r.onSnackBarError(callback.locale.fileAddFailedText())
                }
            }
        }
    }
}
