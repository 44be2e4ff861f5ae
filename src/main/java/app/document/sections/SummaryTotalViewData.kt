/*
 * Serializable subtotal, discount, tax and total strings; only discount and total values are
 * nullable.
 */
package app.document.sections

import kotlinx.serialization.Serializable

@Serializable
data class SummaryTotalViewData(
    val subtotalLabel: String,
    val subtotalValue: String,
    val discountLabel: String,
    val discountValue: String?,
    val taxLabel: String,
    val taxValue: String,
    val totalLabel: String,
    val totalValue: String?,
)
