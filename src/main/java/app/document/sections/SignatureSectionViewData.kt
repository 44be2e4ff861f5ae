package app.document.sections

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model for capturing the details to be displayed on the Signature section of a document.
 */
@Serializable
@SerialName("com.allator.probuild.library.documents.data.view.sections.SignatureSectionViewData")
data class SignatureSectionViewData(
    val signatureDisclaimer: String,
    val signatureUrl: String?,
    val signatureDevicePath: String?,
    val signatureAltDescription: String,
    val signatureOnDevice: Boolean,
    val signatureName: String?,
    val signatureSignedOnDescription: String?,
)
