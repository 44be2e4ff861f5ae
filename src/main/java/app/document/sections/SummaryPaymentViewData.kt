/*
 * Serializable label and value pair, both required non-null strings.
 */
package app.document.sections

import kotlinx.serialization.Serializable

@Serializable
data class SummaryPaymentViewData(
    val label: String,
    val value: String,
)
