package app.products

/**
 * The product of an order as OrdersController lists it: the id of the user who created the order
 * and that user's name from the team's user list.
 */
data class ProductInfo(
    val productId: String?,
    val name: String?,
    val hasTrialOffer: Boolean,
)
