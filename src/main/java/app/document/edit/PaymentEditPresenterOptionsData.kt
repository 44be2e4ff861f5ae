package app.document.edit

/**
 * Title carries the document key, subtitle the payment key.
 */
data class PaymentEditPresenterOptionsData(
    val documentKey: String,
    val paymentKey: String?,
) : PresenterTextSource() {
    override val title: String
        get() = documentKey
    override val subtitle: String?
        get() = paymentKey
}
