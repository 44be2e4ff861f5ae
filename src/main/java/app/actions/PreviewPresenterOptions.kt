package app.actions

/**
 * Options for the post preview presenter: the project, the post and which sharing actions the
 * screen offers.
 */
abstract class PreviewPresenterOptions {
    abstract val projectKey: String
    abstract val postKey: String
    abstract val isShareFilesSupported: Boolean
    abstract val isSendEmailSupported: Boolean
}
