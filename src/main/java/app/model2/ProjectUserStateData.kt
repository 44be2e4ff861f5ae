/*
 * Serializable per-user project state with an optional last read post key.
 */
package app.model2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.projects.ProjectUserStateData")
data class ProjectUserStateData(
    val lastReadPostKey: String? = null,
)
