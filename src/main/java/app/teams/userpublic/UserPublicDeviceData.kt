/*
 * Holds optional device details (model, operating system and its version, app version, user agent
 * and a deletion time string) as a serializable value whose equality, hash and text form all cover
 * the same six fields, so two instances with matching field values compare equal and hash alike.
 */
package app.teams.userpublic

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is fixed here, so renaming or moving the Kotlin class leaves the name in its
 * serialized descriptor unchanged.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.usersPublic.UserPublicDeviceData")
class UserPublicDeviceData(
    val deletedAt: String? = null,
    val model: String? = null,
    val os: String? = null,
    val osVersion: String? = null,
    val appVersion: String? = null,
    val userAgent: String? = null,
) {

    /**
     * Must compare exactly the fields hashed below, or equal objects could get different hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserPublicDeviceData) return false

        if (deletedAt != other.deletedAt) return false
        if (model != other.model) return false
        if (os != other.os) return false
        if (osVersion != other.osVersion) return false
        if (appVersion != other.appVersion) return false
        if (userAgent != other.userAgent) return false

        return true
    }

    override fun hashCode(): Int {
        // hashCode on a nullable String uses Kotlin's Any? extension, which yields 0 for null, so
        // an all-null instance hashes to 0.
        var result = deletedAt.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + os.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + userAgent.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserPublicDeviceData(deletedAt=$deletedAt, model=$model, os=$os, osVersion=$osVersion, appVersion=$appVersion, userAgent=$userAgent)"
    }


}
