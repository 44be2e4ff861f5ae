/*
 * Serializable estimate and invoice signatures; each defaults to an empty item rather than null.
 */
package teams.info

import kotlinx.serialization.Serializable

@Serializable
data class EmailSignaturesData(
    val estimate: EmailSignatureItemData? = EmailSignatureItemData(),
    val invoice: EmailSignatureItemData? = EmailSignatureItemData()
)
