package app.discount

/** The pro plans' store prices: loading until the store's product details arrive, then each plan that the store offers. */
data class DiscountInfo(
    val isLoading: Boolean,
    val hasDiscount: Boolean,
    val monthlyDiscount: DiscountDetail?,
    val yearlyDiscount: DiscountDetail?,
)
