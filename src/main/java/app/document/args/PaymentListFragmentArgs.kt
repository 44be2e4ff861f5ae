/*
 * Reads the invoice key out of a SavedStateHandle into a typed argument object.
 */
package app.document.args

import androidx.lifecycle.SavedStateHandle

/**
 * The payment list's argument (DocumentDialogDirections.startPaymentList writes it): the invoice's key.
 */
data class PaymentListFragmentArgs(
    val documentKey: String
) {
    companion object {
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): PaymentListFragmentArgs {
            val documentKey : String? = savedStateHandle["documentKey"]
            // A missing key and a stored null both fail here with IllegalArgumentException.
            require(documentKey != null) {
                "Required argument \"documentKey\" is missing or null"
            }
            return PaymentListFragmentArgs(documentKey)
        }
    }
}
