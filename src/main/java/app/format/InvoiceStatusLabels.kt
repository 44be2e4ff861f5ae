package app.format

import app.contract.LocalizedStrings
import app.payment.PaymentStatus

/**
 * The payment state of an invoice; other documents are not paid, so they get none.
 */
object InvoiceStatusLabels {
    fun statusLabel(paymentStatus: PaymentStatus, strings: LocalizedStrings, isInvoice: Boolean): String? {
        if (!isInvoice) return null
        return when (paymentStatus) {
            PaymentStatus.UNPAID -> strings.unpaidLabel()
            PaymentStatus.PARTIALLY_PAID -> strings.partiallyPaidLabel()
            PaymentStatus.PAID -> strings.paidLabel()
            PaymentStatus.OVERPAID -> strings.overpaidLabel()
        }
    }
}
