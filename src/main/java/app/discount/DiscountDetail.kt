package app.discount

/** One pro plan's offer: the plan's name, its store product id and its price text. */
data class DiscountDetail(
    val label: String,
    val type: String,
    val value: String,
)
