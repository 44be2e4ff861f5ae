/*
 * Serializable invoice section value whose photo URL and description both default to null.
 */
package app.model.invoice

import kotlinx.serialization.Serializable

@Serializable
data class RepeatPhotoSectionData(
    val photoUrl: String? = null,
    val photoDescription: String? = null,
)
