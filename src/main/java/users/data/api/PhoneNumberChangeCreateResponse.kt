package users.data.api

import kotlinx.serialization.Serializable
import users.PhoneNumberChangeAddError

/**
 * `error` is optional and left out of the payload when absent.
 */
@Serializable
data class PhoneNumberChangeCreateResponse(
    val ok: Boolean,
    val error: PhoneNumberChangeAddError? = null,
)
