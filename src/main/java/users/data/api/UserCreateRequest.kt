/*
 * Serializable data with a team key, first and last name, phone number and role key.
 */
package users.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UserCreateRequest(
    val teamKey: String,
    val firstName: String,
    val lastName: String,
    val phoneNumber: String,
    val roleKey: String,
)
