/*
 * Serializable data holding one field, the created user's key as a string.
 */
package users.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UserCreateResponse(
    val createdUserKey: String,
)
