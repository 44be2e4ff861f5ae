/*
 * Decodes an error reply with a required ok flag and optional error and message texts.
 */
package response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.response.ErrorResponse")
data class ErrorResponse(
    val ok: Boolean,
    val error: String? = null,
    val message: String? = null,
)
