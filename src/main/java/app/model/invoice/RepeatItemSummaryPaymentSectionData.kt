/*
 * One payment's label, value and paid-at time as strings; all three must be present when decoded.
 */
package app.model.invoice

import kotlinx.serialization.Serializable

@Serializable
data class RepeatItemSummaryPaymentSectionData(
    val label: String,
    val value: String,
    val paidAt: String
)
