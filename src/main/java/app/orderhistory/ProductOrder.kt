package app.orderhistory

import app.model3.EmptyViewData
import app.subscription.ui.SubscriptionUiState

/** The subscription screen's order history: its title, the empty state when there are no orders, and one row per order. */
data class ProductOrder(
    val title: String,
    val emptyOrder: EmptyViewData?,
    val productItems: List<SubscriptionUiState>,
)
