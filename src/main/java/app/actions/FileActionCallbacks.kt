package app.actions

import app.download.DownloadedFileEvent

/**
 * The post preview's events (ItemActionsPresenter and PostPreviewPresenter send them; FileShareViewModel
 * turns them into its FileShareEvents). PostPreviewPresenter's handle(message), sent when the post or
 * the user's access to it is gone, finishes the screen with that message.
 */
interface FileActionCallbacks : ActionHandler {
    fun onFinished(message: String?)
    fun onDownloadedFile(event: DownloadedFileEvent)
    fun onSnackBarError(message: String)
    fun onNavigateToPostEdit()
    fun onShareFilesReady(paths: List<String>)
    fun onSharePhotosReady(paths: List<String>)
    fun onSendEmailReady(emailSubject: String, emailBody: String, paths: List<String>)

    override fun handle(message: String) = onFinished(message)
}
