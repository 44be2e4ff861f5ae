package app.actions

import app.download.DownloadedFileEvent

/**
 * What the project preview screen tells its subscribers: PostActionsController and the preview
 * presenter call these on every observer given to PostCreateModule.subscribe.
 */
interface PostCreateListener {
    /** A post is to be created, running [actionKeyOnFirstLoad] once the editor has loaded. */
    fun onNavigateToPostCreate(actionKeyOnFirstLoad: String)

    fun onNavigateToPostEdit(postKey: String)

    /** One attachment file has been downloaded for opening, sharing or saving a copy. */
    fun onDownloadedFile(event: DownloadedFileEvent)

    /** [paths] are the device paths of a post's downloaded photos. */
    fun onSharePhotosReady(paths: List<String>)

    /** [paths] are the device paths of a post's downloaded files. */
    fun onShareFilesReady(paths: List<String>)

    fun onSendEmailReady(emailSubject: String, emailBody: String, paths: List<String>)

    /** The project can no longer be shown (deleted, or the user lost access). */
    fun onNavigateBack()
}
