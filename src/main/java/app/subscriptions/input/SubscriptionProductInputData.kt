/*
 * Holds a subscription product's identifier with its price kept as text.
 */
package app.subscriptions.input

data class SubscriptionProductInputData(
    val productId: String,
    val price: String
)
