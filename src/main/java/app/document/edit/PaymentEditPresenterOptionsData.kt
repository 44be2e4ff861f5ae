/*
 * Supplies the document and payment keys as a presenter's title and subtitle.
 */
package app.document.edit

data class PaymentEditPresenterOptionsData(
    val documentKey: String,
    val paymentKey: String?,
) : PresenterTextSource() {
    override fun getTitle(): String = documentKey
    override fun getSubtitle(): String? = paymentKey
}
