package app.actions

/**
 * Options for the post edit presenter: the project, the post (null for a new post) and which
 * photo and document actions the screen offers.
 */
abstract class PostEditPresenterOptions {
    abstract val projectKey: String
    abstract val postKey: String?
    abstract val isTakePhotosSupported: Boolean
    abstract val isSelectPhotosSupported: Boolean
    abstract val isCreateEstimateAndInvoiceSupported: Boolean
}
