package app.actions

/**
 * Options data for the project preview presenter.
 *
 * @property projectKey The unique identifier for the project.
 * @property isShareFilesSupported Flag indicating if file sharing is supported.
 * @property isTakePhotosSupported Flag indicating if photo capture is supported.
 * @property isSelectPhotosSupported Flag indicating if existing photo selection is supported.
 * @property isCreateEstimateAndInvoiceSupported Flag indicating if creating estimates and invoices is supported.
 * @property isSendEmailSupported Flag indicating if sending emails is supported.
 */
data class ProjectPreviewPresenterOptionsData(
    override val projectKey: String,
    override val isShareFilesSupported: Boolean,
    override val isTakePhotosSupported: Boolean,
    override val isSelectPhotosSupported: Boolean,
    override val isCreateEstimateAndInvoiceSupported: Boolean,
    override val isSendEmailSupported: Boolean
) : PreviewOptionsBase()
