/*
 * Resolves a payment status from the payments map, and reads a status back from its label, where
 * any null or unmatched label falls back to UNPAID.
 */
package app.payment

import app.payment2.PaymentData
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
enum class PaymentStatus(val label: String) {
    UNPAID("unpaid"),
    PARTIALLY_PAID("partiallyPaid"),
    PAID("paid"),
    OVERPAID("overpaid");

    companion object {
        fun fromLabel(label: String?): PaymentStatus {
            return values().find { it.label == label } ?: UNPAID
        }

        /**
         * Compares the sum of active payments (deletedAt == null) with grandTotal.
         */
        fun resolveStatus(grandTotal: Double, payments: Map<String, PaymentData>?): PaymentStatus {
            // A null map, or a null amount, counts as zero; BigDecimal.valueOf keeps decimal sums
            // exact, so payments 0.1 and 0.2 against total 0.3 give PAID.
            val totalPaid = payments
                ?.filterValues { it.deletedAt == null }
                ?.values
                ?.fold(BigDecimal.ZERO) { acc, p -> acc.add(BigDecimal.valueOf(p.amount ?: 0.0)) }
                ?: BigDecimal.ZERO
            val remaining = BigDecimal.valueOf(grandTotal).subtract(totalPaid)
            return when {
                // Nothing paid is checked first, so a zero total with no payments still gives
                // UNPAID rather than PAID.
                totalPaid.signum() == 0 -> UNPAID
                remaining.signum() == 0 -> PAID
                remaining.signum() < 0 -> OVERPAID
                else -> PARTIALLY_PAID
            }
        }
    }
}
