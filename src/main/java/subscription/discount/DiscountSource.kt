package subscription.discount

/**
 * The pro plans' offers; isAvailable once the store's product details have arrived, even when a
 * plan is missing from them.
 */
data class DiscountSource(
    val isAvailable: Boolean,
    val monthlyOffer: DiscountOffer?,
    val yearlyOffer: DiscountOffer?,
)
