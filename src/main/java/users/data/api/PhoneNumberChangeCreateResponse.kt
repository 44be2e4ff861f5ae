package users.data.api

import kotlinx.serialization.Serializable
import app.invite.presenter.PhoneNumberErrorCode

/**
 * `error` is optional and left out of the payload when absent.
 */
@Serializable
data class PhoneNumberChangeCreateResponse(
    val ok: Boolean,
    val error: PhoneNumberErrorCode? = null,
)
