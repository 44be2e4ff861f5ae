/*
 * Turns UI requests into edits queued on a ScopedStateHolder, where each public method hands
 * liveInstance.addAction a lambda that receives the LocalizedState and the DocumentEditor.
 * Outcomes the view must react to go out to every registered ActionListener through
 * eventsObserverStore.forEachCallback. These outcomes are routed action keys, downloaded-file
 * events, and delete and save results. Message texts come from the LocalizedState passed into the
 * queued lambda, so they are built inside the action rather than at call time.
 */
package app.actions

import app.device.files.InputFile
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.posts.AttachmentAction
import app.posts.DocumentEditor
import app.posts.AttachmentsController.DownloadResult
import localize.LocalizedState
import app.download.AttachmentMapper

/**
 * The holder supplies state and editor to each queued lambda, and the observer set holds the
 * listeners that receive results.
 */
class ActionRouter(
    private val liveInstance: ScopedStateHolder<LocalizedState, DocumentEditor>,
    private val eventsObserverStore: ObserverSet<ActionListener>,
) {

    fun selectRole(roleKey: String) {
        liveInstance.addAction { _, document -> document.toggleRole(roleKey) }
    }

    fun openDocument(documentKey: String) {
        liveInstance.addAction { _, document -> document.initDocument(documentKey) }
    }

    fun uploadFile(file: InputFile) {
        liveInstance.addAction { _, document -> document.uploadAttachment(file) }
    }

    fun performAction(actionKey: String) {
        // The document argument is unused here, because the key is only mapped to listener
        // notifications.
        liveInstance.addAction { _, _ -> routeAction(actionKey) }
    }

    fun refresh() {
        liveInstance.addAction { _, document -> document.clearAttachments() }
    }

    fun updateMessage(newMessage: String) {
        liveInstance.addAction { _, document -> document.setDocumentTitle(newMessage) }
    }

    fun submit() {
        liveInstance.addAction { _, document -> document.clearDeletionState() }
    }

    fun onDeleteStatusChanged() {
        // The document is deleted first, and only then is its deletion state read once per
        // listener in applyDeleteStatus.
        liveInstance.addAction { localized, document ->
            document.deleteDocument()
            eventsObserverStore.forEachCallback { applyDeleteStatus(document, localized, it) }
        }
    }

    fun confirmDelete() {
        liveInstance.addAction { _, document -> document.startConfirming() }
    }

    /**
     * All three file methods share performFileAction and differ only in the AttachmentAction,
     * which also decides how AttachmentMapper builds each event.
     */
    fun openAttachment(attachmentKey: String) = performFileAction(attachmentKey, AttachmentAction.FILE_OPEN)
    fun saveAttachmentCopy(attachmentKey: String) = performFileAction(attachmentKey, AttachmentAction.FILE_SAVE_COPY)

    fun shareAttachment(attachmentKey: String) = performFileAction(attachmentKey, AttachmentAction.FILE_SHARE)

    fun removeAttachment(attachmentKey: String) {
        liveInstance.addAction { _, document -> document.removeAttachment(attachmentKey) }
    }

    fun disableOption() {
        liveInstance.addAction { _, document -> document.setReadOnly(false) }
    }

    /**
     * A null key does nothing, and a non-null key is routed only when updateActionKey returns true
     * for it.
     */
    fun applyPendingAction(key: String?) {
        liveInstance.addAction { _, document ->
            if (key != null && document.updateActionKey(key)) {
                routeAction(key)
            }
        }
    }

    fun enableOption() {
        liveInstance.addAction { _, document -> document.setReadOnly(true) }
    }

    fun saveAttachment(attachmentKey: String) {
        liveInstance.addAction { _, document -> document.openAttachment(attachmentKey) }
    }

    fun updateConfirmState() {
        liveInstance.addAction { localized, document ->
            val result = document.saveDocument()
            eventsObserverStore.forEachCallback { applyConfirmStatus(result, localized, it) }
        }
    }

    private fun routeAction(actionKey: String) {
        // When fromKey returns null for the key, nothing is sent to any listener.
        val value = ActionKeyValue.fromKey(actionKey)
        if (value != null) {
            when (value) {
                // Writing needs no listener callback
                ActionKeyValue.WRITE -> {}
                ActionKeyValue.TAKE_PHOTOS -> eventsObserverStore.forEachCallback { notifyTakePhotos(it) }
                ActionKeyValue.SELECT_PHOTOS -> eventsObserverStore.forEachCallback { notifySelectPhotos(it) }
                ActionKeyValue.CREATE_INVOICE -> eventsObserverStore.forEachCallback { notifyCreateInvoice(it) }
                ActionKeyValue.CREATE_ESTIMATE -> eventsObserverStore.forEachCallback { notifyCreateEstimate(it) }
                ActionKeyValue.SELECT_INVOICE_OR_ESTIMATE -> eventsObserverStore.forEachCallback {
                    notifySelectInvoiceOrEstimate(
                        it
                    )
                }

                ActionKeyValue.SELECT_FILES -> eventsObserverStore.forEachCallback { notifySelectFiles(it) }
            }
        }
    }

    private fun notifyTakePhotos(listener: ActionListener) = listener.onTakePhotos()

    private fun notifySelectPhotos(listener: ActionListener) = listener.onSelectPhotos()

    private fun notifyCreateInvoice(listener: ActionListener) = listener.onCreateInvoice()

    private fun notifyCreateEstimate(listener: ActionListener) = listener.onCreateEstimate()

    private fun notifySelectInvoiceOrEstimate(listener: ActionListener) = listener.onSelectInvoiceOrEstimate()

    private fun notifySelectFiles(listener: ActionListener) = listener.onSelectFiles()

    /**
     * Only a Completed result emits events: one onDownloadedFileReady per file per listener, so 2
     * files and 3 listeners give 6 calls, while every other result is dropped.
     */
    private fun performFileAction(attachmentKey: String, action: AttachmentAction) {
        liveInstance.addAction { _, document ->
            when (val perform: DownloadResult = document.deleteAttachmentByKey(action, attachmentKey)) {
                is DownloadResult.Completed -> perform.files.forEach { file ->
                    val event = AttachmentMapper.toEvent(file, action)
                    eventsObserverStore.forEachCallback { it.onDownloadedFileReady(event) }
                }
                else -> {}
            }
        }
    }

    /**
     * The return type is Any because the branches yield different types, and the value is
     * discarded by the forEachCallback caller; any deletion state other than DELETED or
     * DELETE_FAILED sends nothing.
     */
    private fun applyDeleteStatus(
        document: DocumentEditor,
        localized: LocalizedState,
        listener: ActionListener
    ): Any = when (document.getDeletionState()) {
        DocumentEditor.DeletionState.DELETED -> listener.onMessage(localized.locale.postDeleteSuccess())
        DocumentEditor.DeletionState.DELETE_FAILED -> listener.onError(localized.locale.postDeleteFailure())
        else -> {}
    }

    private fun applyConfirmStatus(
        result: DocumentEditor.SaveResult,
        localized: LocalizedState,
        listener: ActionListener
    ): Any = when (result) {
        is DocumentEditor.SaveResult.Success -> {
            // isNewPost picks the create text over the save text, and onNavigateBack is called
            // only after the success message.
            listener.onMessage(
                if (result.isNewPost) localized.locale.postCreateSuccess() else localized.locale.postSaveSuccess())
            listener.onNavigateBack()
        }

        is DocumentEditor.SaveResult.Failure -> listener.onError(
            if (result.isNewPost) localized.locale.postCreateFailure()
            else localized.locale.postSaveFailure()
        )
    }
}
