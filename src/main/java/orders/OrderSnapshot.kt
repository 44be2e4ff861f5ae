/*
 * Immutable record of an order with its key, an optional time period and a pending-verification
 * flag.
 */
package orders

data class OrderSnapshot(
	val key: String,
	val order: OrderType,
	val timePeriod: OrderTimePeriod?,
	val isPendingVerification: Boolean
)
