/*
 * Describes a user's public record as one serializable value, nesting role flags, device entries
 * keyed by string and active-timesheet flags keyed by string.
 */
package app.teams.userpublic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input missing any key still decodes.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.usersPublic.UserPublicData")
public data class UserPublicData(
    val info: UserPublicInfoData? = null,
    val publicSecret: String? = null,
    val presence: UserPublicPresenceData? = null,
    val lastLoggedIn: Long? = null,
    val devices: Map<String, UserPublicDeviceData>? = null,
    val roles: RolesData? = null,
    val deletedAt: String? = null,
    val owner: Boolean? = null,
    val passwordSetup: Boolean? = null,
    val showOnboarding: Boolean? = null,
    val activeTimesheets: Map<String, Boolean>? = null
) {

    public companion object
}
