/*
 * Serializable data holding a locale, global and user keys, and a new phone number.
 */
package users.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PhoneNumberChangeCreateRequest(
    val locale: String,
    val globalUserKey: String,
    val userKey: String,
    val newPhoneNumber: String,
)
