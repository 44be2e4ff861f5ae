/*
 * Describes one workflow step for serialization; orderWeight has no default, so decoding fails
 * when it is absent.
 */
package app.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.app.library.common.data.database.teams.workflows.WorkflowStepData")
data class WorkflowStepData(
    val orderWeight: Long,
    val name: String? = null,
    val state: String? = null,
    val finishedAt: String? = null,
)
