/*
 * Holds the published view: the active trial, the pending subscription and the listed orders.
 */
package app.orders

import app.products.ProductItem
import app.subscription2.SubscriptionData

data class OrdersResult(
   val activeTrial: ActiveTrial?,
   val pendingSubscription: SubscriptionData?,
   val ordersByDescendingStartDate: List<ProductItem>
)
