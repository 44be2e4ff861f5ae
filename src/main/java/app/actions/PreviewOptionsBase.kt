package app.actions

/**
 * Options for the project preview presenter: the project and which file, photo, document and
 * email actions the screen offers.
 */
abstract class PreviewOptionsBase {
    abstract val projectKey: String
    abstract val isShareFilesSupported: Boolean
    abstract val isTakePhotosSupported: Boolean
    abstract val isSelectPhotosSupported: Boolean
    abstract val isCreateEstimateAndInvoiceSupported: Boolean
    abstract val isSendEmailSupported: Boolean
}
