package app.actions

/**
 * Options data for the post preview presenter.
 *
 * @property projectKey The unique identifier for the project.
 * @property postKey The unique identifier for the post.
 * @property isShareFilesSupported Flag indicating if file sharing is supported.
 * @property isSendEmailSupported Flag indicating if sending emails is supported.
 */
data class PostPreviewPresenterOptionsData(
    override val projectKey: String,
    override val postKey: String,
    override val isShareFilesSupported: Boolean,
    override val isSendEmailSupported: Boolean
) : PreviewPresenterOptions()
