/*
 * Payment summary: title, optional subtitle, paid flag, and progress as both text and a Double.
 */
package app.viewdata2

data class PaymentListHeaderViewData(
    val title: String,
    val subtitle: String?,
    val isFullyPaid: Boolean,
    val paidProgressText: String,
    val paidPercent: Double
)
