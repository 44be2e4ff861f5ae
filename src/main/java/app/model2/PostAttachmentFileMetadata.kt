/*
 * Serializable attachment file details whose name and byte size default to null when absent.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class PostAttachmentFileMetadata(
    val name: String? = null,
    val sizeInBytes: Long? = null,
)
