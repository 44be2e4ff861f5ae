/*
 * Maps each payment method to a fixed string label and looks one up by exact label, returning null
 * for null or unmatched labels.
 */
package app.payment

import kotlinx.serialization.Serializable

@Serializable
enum class PaymentMethod(val label: String) {
    CASH("cash"),
    CREDIT_CARD("creditCard"),
    CHEQUE("cheque"),
    BANK_PAYMENT("bankPayment"),
    OTHER("other");

    companion object {
        fun fromLabel(label: String?): PaymentMethod? {
            if (label == null) return null
            return values().find { it.label == label }
        }
    }
}
