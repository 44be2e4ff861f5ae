/*
 * Serializable item record whose fields all default to null, so keys missing from the input decode
 * as null.
 */
package app.itemdata

import kotlinx.serialization.Serializable

@Serializable
data class ItemData(
    val createdBy: String? = null,
    val createdAt: String? = null,
    val name: String? = null,
    val description: String? = null,
    val rate: Double? = null,
    val taxable: Boolean? = null,
)
