/*
 * Serializable subject and body pair; both are optional and default to null.
 */
package teams.info

import kotlinx.serialization.Serializable

@Serializable
data class EmailSignatureItemData(
    val subject: String? = null,
    val body: String? = null,
)
