/*
 * Holds summary amounts as strings plus payment entries keyed by string; every property defaults
 * to null, so any may be absent.
 */
package app.model.invoice

import kotlinx.serialization.Serializable

@Serializable
data class RepeatItemSummarySectionData(
    val subtotal: String? = null,
    val discount: String? = null,
    val tax: String? = null,
    val total: String? = null,
    val payments: Map<String, RepeatItemSummaryPaymentSectionData>? = null,
    val amountDue: String? = null,
    val fullyPaidText: String? = null
)
