/*
 * Serializable optional image dimensions; each field defaults to null when absent.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class ImageMetadata(
	val width: Int? = null,
	val height: Int? = null
)
