/*
 * Preview action bar labels: the info and send labels are required, while the convert and payments
 * labels may be null.
 */
package app.viewdata2

data class DocumentPreviewActionButtonsViewData(
    val infoButtonText: String,
    val convertToInvoiceButtonText: String?,
    val paymentsButtonText: String?,
    val sendButtonText: String,
)
