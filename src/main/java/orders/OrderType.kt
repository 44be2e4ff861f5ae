package orders

/**
 * What every stored order (trial, Google or Apple) has in common.
 */
sealed interface OrderType {
    val active: Boolean
    val invalid: Boolean
    val timePeriod: OrderTimePeriod?
}
