package app.products

import app.orders.OrderSource
import app.orders.OrderState
import app.orders.ProductType
import orders.OrderTimePeriod

/**
 * One stored order as OrdersController lists it in OrdersResult.ordersByDescendingStartDate.
 */
data class ProductItem(
    val key: String,
    val productType: ProductType,
    val source: OrderSource,
    val state: OrderState,
    val manageUrl: String?,
    val timePeriod: OrderTimePeriod?,
    val info: ProductInfo,
    val isAutoRenewing: Boolean,
    val hasMatchingInput: Boolean,
)
