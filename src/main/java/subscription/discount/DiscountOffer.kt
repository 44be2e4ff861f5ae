package subscription.discount

/** A pro plan's product and its price text from the store's product details. */
data class DiscountOffer(
    val productId: String,
    val messagePrice: String,
)
