/*
 * Serializable row whose values are all strings; only name is non-null, and the other four fields
 * may be null.
 */
package app.document.sections

import kotlinx.serialization.Serializable

@Serializable
data class RepeatItemSectionViewData(
    val name: String,
    val description: String?,
    val quantity: String?,
    val rate: String?,
    val subtotal: String?,
)
