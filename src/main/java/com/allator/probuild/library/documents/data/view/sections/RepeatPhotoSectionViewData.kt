/*
 * Serializable data holding a repeat photo section's optional URL, an on-device flag and an
 * optional description.
 */
package com.allator.probuild.library.documents.data.view.sections

import kotlinx.serialization.Serializable

@Serializable
data class RepeatPhotoSectionViewData(
    val photoUrl: String?,
    val photoOnDevice: Boolean,
    val photoDescription: String?
) {

    companion object {}
}
