package app.answers

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default, so missing keys still decode; repeatInstance falls back to false, not
 * null.
 */
@Serializable
data class EltaTecInfoData(
    val createdAt: String? = null,
    val createdBy: String? = null,
    val documentDefinitionKey: String? = null,
    val repeatInstance: Boolean? = false,
    val name: String? = null,
    val projectKey: String? = null,
    val convertedFrom: String? = null,
    val lastModifiedAt: String? = null,
    val workflows : Map<String, JsonElement>? = null,
    // Set when the user named the document; a conversion then keeps the name (DocumentRepository).
    val hasCustomName: Boolean? = null,
    // When the document was completed; copies and conversions start without it (DocumentRepository).
    val completedAt: String? = null
)
