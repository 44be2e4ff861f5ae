/*
 * Serializable attachment record whose fields are all nullable with null defaults, nesting image
 * and file metadata objects.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class PostAttachmentData(
  val createdBy: String? = null,
  val createdAt: String? = null,
  val createdByDeviceKey: String? = null,
  val generation: String? = null,
  val mimeType: String? = null,
  val type: String? = null,
  val imageMetadata: ImageMetadata? = null,
  val documentKey: String? = null,
  val documentName: String? = null,
  val fileMetadata: PostAttachmentFileMetadata? = null
) {
  /**
   * Type strings as companion vals rather than const, so Kotlin reads them through getters.
   */
  companion object {
    val DOCUMENT_TYPE = "document"
    val PHOTO_TYPE = "photo"
    val FILE_TYPE = "file"
  }
}
