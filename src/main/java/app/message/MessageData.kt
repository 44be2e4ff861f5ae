package app.message

import app.model2.ImageMetadata
import kotlinx.serialization.Serializable

/**
 * One chat message or post comment as stored. Every field defaults to null, so missing keys
 * decode without error.
 */
@Serializable
data class MessageData(
    val createdAt: String? = null,
    val createdBy: String? = null,
    val userKey: String? = null,
    val message: String? = null,
    val receivedServerSide: String? = null,
    val type: String? = null,
    val imageMetadata: ImageMetadata? = null,
    // Storage generation of a photo comment's file, once uploaded (FileDetailPresenter reads it).
    val generation: String? = null,
)
