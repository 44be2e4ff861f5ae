/*
 * Serializable signature section value whose URL, name and signed-on date all default to null.
 */
package app.model.invoice

import kotlinx.serialization.Serializable

@Serializable
data class SignatureSectionData(
    val signatureUrl: String? = null,
    val signatureName: String? = null,
    val signedOnDate: String? = null,
)
