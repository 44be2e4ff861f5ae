/*
 * Combines header, rows, record-payment button text and an optional empty state for a payment
 * list.
 */
package app.viewdata2

import app.model3.EmptyViewData

data class PaymentListViewData(
    val title: String,
    val recordPaymentButtonText: String,
    val header: PaymentListHeaderViewData,
    val items: List<PaymentListItemViewData>,
    val empty: EmptyViewData?
)
