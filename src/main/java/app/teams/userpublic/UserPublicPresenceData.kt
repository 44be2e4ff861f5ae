/*
 * Records a user's presence as an optional map of connection entries plus an optional last-online
 * number, with equality and hash over both fields.
 */
package app.teams.userpublic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.usersPublic.UserPublicPresenceData")
class UserPublicPresenceData(
    val connections: Map<String, String>? = null,
    val lastOnline: kotlin.Long? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserPublicPresenceData) return false

        // Map equality compares entries only, so insertion order or map implementation does not
        // matter.
        if (connections != other.connections) return false
        if (lastOnline != other.lastOnline) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields contribute 0, so a presence with both fields null hashes to 0.
        var result = connections?.hashCode() ?: 0
        result = 31 * result + (lastOnline?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserPublicPresenceData(connections=$connections, lastOnline=$lastOnline)"
    }


}
