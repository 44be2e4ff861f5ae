package app.document.sections

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * View data for the photo repeat item section.
 */
@Serializable
@SerialName("com.allator.probuild.library.documents.data.view.sections.RepeatPhotoSectionViewData")
data class RepeatPhotoSectionViewData(
    val photoUrl: String?,
    val photoDevicePath: String?,
    val photoOnDevice: Boolean,
    val photoDescription: String?,
)
