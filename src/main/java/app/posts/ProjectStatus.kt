/*
 * Serializable project progress stages whose serialized names are camelCase, while lookup uses the
 * Kotlin constant names.
 */
package app.posts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ProjectStatus {
    @SerialName("lead")
    LEAD,
    @SerialName("inProgress")
    IN_PROGRESS,
    @SerialName("complete")
    COMPLETE,
    @SerialName("paid")
    PAID,
    ;

    companion object {
        /**
         * Expects IN_PROGRESS, not inProgress; unknown names throw IllegalStateException.
         */
        fun findByName(name: String): ProjectStatus {
            return values().find { it.name == name }
                ?: error("Unknown project status with name = $name")
        }
    }
}
