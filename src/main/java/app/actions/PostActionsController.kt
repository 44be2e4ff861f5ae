package app.actions

import app.actions.type.ActionType
import app.download.AttachmentMapper
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.posts.AttachmentAction
import app.posts.AttachmentsController
import app.posts.PostListItemResult
import app.posts.PostViewModel3
import app.posts.ProjectStatus
import app.contract.StringFormatter
import localize.LocalizedState

/**
 * Handles UI events for posts in a project: status changes, attachment
 * operations, refresh, and action key dispatch.
 */
class PostActionsController(
    private val liveInstance: ScopedStateHolder<LocalizedState, PostViewModel3>,
    private val eventsObserverStore: ObserverSet<PostCreateListener>
) {

    /**
     * Fetches the attachment for [action] and notifies observers of each resulting file.
     */
    private fun dispatchAttachmentAction(
        postKey: String,
        attachmentKey: String,
        action: AttachmentAction
    ) {
        // Nothing runs at call time. The work is queued through addAction, and a post key with no
        // view model is ignored.
        liveInstance.addAction { _, viewModel ->
            val postVm = viewModel.getPostViewModel(postKey) ?: return@addAction
            val result = postVm.fetchAttachment(action, attachmentKey)
            // Only a completed download notifies observers; any other result is dropped silently.
            if (result is AttachmentsController.DownloadResult.Completed) {
                result.files.forEach { file ->
                    val event = AttachmentMapper.toEvent(file, action)
                    eventsObserverStore.forEachCallback { it.onDownloadedFile(event) }
                }
            }
        }
    }

    /**
     * Cancels the running attachment downloads of the post identified by [postKey], if that post
     * exists.
     */
    fun cancelDownloads(postKey: String) {
        liveInstance.addAction { _, viewModel ->
            viewModel.getPostViewModel(postKey)?.clearDownloads()
        }
    }

    /**
     * Saves the project status identified by [statusKey].
     */
    fun setStatus(statusKey: String) {
        liveInstance.addAction { _, viewModel ->
            viewModel.saveDraft(status = ProjectStatus.findByName(statusKey))
        }
    }

    /**
     * Drops the post pending deletion without deleting it.
     */
    fun cancelPostDelete() {
        liveInstance.addAction { _, viewModel ->
            viewModel.setPendingDeletePostKey(null)
        }
    }

    /**
     * Deletes the post pending deletion, if any, then clears it.
     */
    fun deletePendingPost() {
        // When no post key is pending, nothing is deleted; the field is simply set to null again.
        liveInstance.addAction { _, viewModel ->
            viewModel.currentPendingDeletePostKey?.let { postKey ->
                viewModel.deletePost(postKey)
            }
            // The key is read and its post deleted first, then cleared. It is cleared even when it
            // was already null.
            viewModel.setPendingDeletePostKey(null)
        }
    }

    /**
     * Clears the pending project delete on the view model.
     */
    fun cancelProjectDelete() {
        liveInstance.addAction { _, viewModel ->
            viewModel.setDeleteProjectPending(false)
        }
    }

    /**
     * Deletes the current project (PostViewModel3.deleteProject marks it deleted).
     */
    fun deleteProject() {
        liveInstance.addAction { _, viewModel ->
            viewModel.deleteProject()
        }
    }

    /**
     * Fetches the attachment for [AttachmentAction.FILE_OPEN] and notifies observers of each
     * resulting file.
     *
     * @param postKey Key of post the attachment belongs to.
     * @param attachmentKey Attachment Key.
     */
    fun openFile(postKey: String, attachmentKey: String) {
        dispatchAttachmentAction(postKey, attachmentKey, AttachmentAction.FILE_OPEN)
    }

    /**
     * Fetches the attachment for [AttachmentAction.FILE_SAVE_COPY] and notifies observers of each
     * resulting file.
     *
     * @param postKey Key of post the attachment belongs to.
     * @param attachmentKey Attachment Key.
     */
    fun saveFileCopy(postKey: String, attachmentKey: String) {
        dispatchAttachmentAction(postKey, attachmentKey, AttachmentAction.FILE_SAVE_COPY)
    }

    /**
     * Fetches the attachment for [AttachmentAction.FILE_SHARE] and notifies observers of each
     * resulting file.
     *
     * @param postKey Key of post the attachment belongs to.
     * @param attachmentKey Attachment Key.
     */
    fun shareFile(postKey: String, attachmentKey: String) {
        dispatchAttachmentAction(postKey, attachmentKey, AttachmentAction.FILE_SHARE)
    }

    /**
     * Tells the specified post that one of its attachments is shown, so its file is observed.
     */
    fun selectAttachment(postKey: String, attachmentKey: String) {
        // If the post is not found, nothing happens.
        liveInstance.addAction { _, viewModel ->
            viewModel.getPostViewModel(postKey)?.observeAttachment(attachmentKey)
        }
    }

    /**
     * Loads the next page of posts.
     */
    fun loadMore() {
        liveInstance.addAction { _, viewModel ->
            viewModel.loadMore()
        }
    }

    /**
     * Marks the specified post as the newest one the user has seen.
     *
     * @param postKey Post Key.
     */
    fun markPostRead(postKey: String) {
        liveInstance.addAction { _, viewModel ->
            viewModel.markPostRead(postKey)
        }
    }

    /**
     * Notifies observers of the action key to run on first load.
     *
     * @param actionKeyOnFirstLoad Action key to run on first load.
     */
    fun loadActionKey(actionKeyOnFirstLoad: String) {
        // This goes through addAction even though it ignores both arguments, so observers hear the
        // key only when the action runs.
        liveInstance.addAction { _, _ ->
            eventsObserverStore.forEachCallback { it.onNavigateToPostCreate(actionKeyOnFirstLoad) }
        }
    }

    /**
     * Performs an action on the specified [postKey], identified by [actionKey].
     *
     * @param postKey Post Key.
     * @param actionKey Serialized key of [ActionType].
     */
    @Suppress("CyclomaticComplexMethod")
    fun performAction(postKey: String, actionKey: String) {
        // An unknown actionKey throws only when the queued action runs, not when performAction is
        // called.
        liveInstance.addAction { localized, instance ->
            when (ActionType.fromKey(actionKey) ?: error("Invalid action $actionKey")) {
                ActionType.DELETE -> {
                    // DELETE deletes nothing here. It only stores the post key as pending deletion,
                    // which deletePendingPost later deletes and cancelPostDelete drops.
                    instance.setPendingDeletePostKey(postKey)
                }
                ActionType.SHARE_FILES -> {
                    // If the post is not found, the action ends without notifying observers.
                    val postVm = instance.getPostViewModel(postKey) ?: return@addAction
                    val files = when (val result = postVm.fetchFileAttachments()) {
                        is AttachmentsController.DownloadResult.Completed ->
                            result.files.map { it.path }
                        // A cancelled download returns without notifying anyone. This when yields
                        // the files, so it must cover every DownloadResult case.
                        AttachmentsController.DownloadResult.Cancelled -> return@addAction
                    }
                    eventsObserverStore.forEachCallback { observer ->
                        observer.onShareFilesReady(files)
                    }
                }
                ActionType.SHARE_PHOTOS -> {
                    val postVm = instance.getPostViewModel(postKey) ?: return@addAction
                    val files = when (val result = postVm.fetchPhotoAttachments()) {
                        is AttachmentsController.DownloadResult.Completed ->
                            result.files.map { it.path }
                        AttachmentsController.DownloadResult.Cancelled -> return@addAction
                    }
                    eventsObserverStore.forEachCallback { observer ->
                        observer.onSharePhotosReady(files)
                    }
                }
                ActionType.SEND_EMAIL -> {
                    val postVm = instance.getPostViewModel(postKey) ?: return@addAction
                    val files = when (val result = postVm.fetchAllAttachments()) {
                        is AttachmentsController.DownloadResult.Completed ->
                            result.files.map { it.path }
                        AttachmentsController.DownloadResult.Cancelled -> return@addAction
                    }
                    eventsObserverStore.forEachCallback { observer ->
                        val result: PostListItemResult? = postVm.result.value
                        val message = result?.content?.message.orEmpty()
                        // This is evaluated once per observer, so a null title throws only if at
                        // least one observer is registered. The subject is rebuilt for each
                        // observer from the current locale.
                        val name = instance.title ?: error("Project name was unexpectedly null")
                        val subject = StringFormatter.format(localized.locale.emailSubjectFormat(), name)
                        observer.onSendEmailReady(subject, message, files)
                    }
                }
                ActionType.EDIT -> {
                    eventsObserverStore.forEachCallback { observer ->
                        observer.onNavigateToPostEdit(postKey)
                    }
                }
            }
        }
    }
}
