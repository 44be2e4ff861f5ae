/*
 * Carries optional phone and name fields for a user as a serializable data class with generated
 * equality, copy and toString.
 */
package app.teams.userpublic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.usersPublic.UserPublicInfoData")
data class UserPublicInfoData(
    val countryCode: String? = null,
    val phoneNumber: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
)
