/*
 * Serializable labels where only the name label is required; quantity, rate and subtotal labels
 * may be null.
 */
package app.document.sections

import kotlinx.serialization.Serializable

@Serializable
data class RepeatItemHeaderSectionViewData(
    val nameLabel: String,
    val quantityLabel: String?,
    val rateLabel: String?,
    val subtotalLabel: String?,
)
