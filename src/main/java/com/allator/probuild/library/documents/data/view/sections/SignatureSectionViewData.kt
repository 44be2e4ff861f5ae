/*
 * Serializable data holding a signature section's optional URL, an on-device flag and an optional
 * name.
 */
package com.allator.probuild.library.documents.data.view.sections

import kotlinx.serialization.Serializable

@Serializable
data class SignatureSectionViewData(
    val signatureUrl: String?,
    val signatureOnDevice: Boolean,
    val signatureName: String?,
) {

    companion object {}
}
