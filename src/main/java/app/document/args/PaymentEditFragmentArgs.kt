package app.document.args

import androidx.lifecycle.SavedStateHandle

/**
 * The payment editor's arguments (PaymentEditDirections writes them): the invoice's key and the
 * payment's, null for a new payment.
 */
data class PaymentEditFragmentArgs(
    val documentKey: String,
    val paymentKey: String?
) {
    companion object {
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): PaymentEditFragmentArgs {
            val documentKey : String? = savedStateHandle["documentKey"]
            require(documentKey != null) {
                "Required argument \"documentKey\" is missing or null"
            }
            return PaymentEditFragmentArgs(documentKey, savedStateHandle["paymentKey"])
        }
    }
}
