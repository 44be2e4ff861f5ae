package app.actions

import app.download.DownloadedFileEvent

/**
 * The post editor's events (ActionRouter and DocumentEditor send them; PostEditViewModel turns
 * them into its UiEvents). onNavigateBack closes the editor: the post was deleted, saved, or the
 * user lost access to it.
 */
interface ActionListener {
    fun onCreateEstimate()
    fun onCreateInvoice()
    fun onDownloadedFileReady(event: DownloadedFileEvent)
    fun onMessage(message: String)
    fun onNavigateBack()
    fun onSelectFiles()
    fun onSelectInvoiceOrEstimate()
    fun onSelectPhotos()
    fun onTakePhotos()
    fun onError(message: String)
}
