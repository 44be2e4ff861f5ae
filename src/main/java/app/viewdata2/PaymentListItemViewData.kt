/*
 * One payment row, keyed by paymentKey, with every displayed value held as TextWithFallbackData.
 */
package app.viewdata2

import app.model3.TextWithFallbackData

data class PaymentListItemViewData(
    val paymentKey: String,
    val amount: TextWithFallbackData,
    val method: TextWithFallbackData,
    val paidAtFormatted: TextWithFallbackData,
    val notes: TextWithFallbackData
)
