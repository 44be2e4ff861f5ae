package app.orders

/**
 * Identifies an active trial order and its time period.
 */
data class ActiveTrial(
   val orderKey: String,
   val startDate: String,
   val endDate: String
)
