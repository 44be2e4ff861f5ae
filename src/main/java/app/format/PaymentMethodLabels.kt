package app.format

import app.contract.LocalizedStrings
import app.payment.PaymentMethod

/**
 * The name of a payment method; a payment without a known method gets the text for a missing value.
 */
object PaymentMethodLabels {
    fun paymentMethodLabel(method: PaymentMethod?, strings: LocalizedStrings): String =
        when (method) {
            PaymentMethod.CASH -> strings.cashPaymentLabel()
            PaymentMethod.CREDIT_CARD -> strings.creditCardPaymentLabel()
            PaymentMethod.CHEQUE -> strings.chequePaymentLabel()
            PaymentMethod.BANK_PAYMENT -> strings.bankPaymentLabel()
            PaymentMethod.OTHER -> strings.otherPaymentLabel()
            null -> strings.fallbackText()
        }
}
