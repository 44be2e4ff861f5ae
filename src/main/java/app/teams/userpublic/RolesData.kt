/*
 * Carries four nullable role flags for a public user record, serialized with
 * kotlinx.serialization.
 */
package app.teams.userpublic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent flags decode as null, not false.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.usersPublic.RolesData")
public data class RolesData(
    val admin: Boolean? = null,
    val manager: Boolean? = null,
    val subcontractor: Boolean? = null,
    val worker: Boolean? = null
) {

    public companion object
}
