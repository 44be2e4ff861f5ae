/*
 * Describes a photo attachment: orientation flag, nullable dimensions and file, and delete-button
 * visibility.
 */
package app.post.viewdata

import app.model3.FileViewData
import app.model3.ImageDimensionsViewData

data class PostAttachmentPhotoViewData(
    val attachmentKey: String,
    val isPortrait: Boolean,
    val dimensions: ImageDimensionsViewData?,
    val file: FileViewData?,
    val isDeleteButtonVisible: Boolean
)
