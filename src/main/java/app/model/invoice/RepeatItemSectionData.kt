/*
 * Holds one line item's fields as strings and nullable flags; every property defaults to null, so
 * any missing key still decodes.
 */
package app.model.invoice

import kotlinx.serialization.Serializable

@Serializable
data class RepeatItemSectionData(
    val name: String? = null,
    val description: String? = null,
    val quantity: String? = null,
    val rate: String? = null,
    val subtotal: String? = null,
    val showRateAndQuantity: Boolean? = null,
    val showSubtotal: Boolean? = null
)
