/*
 * Serializable workflow step record; only orderWeight is required, and the other fields become
 * null when missing from the input.
 */
package com.allator.probuild.library.common.data.database.teams.workflows

import kotlinx.serialization.Serializable

@Serializable
data class WorkflowStepData(
    val orderWeight: Long,
    val name: String? = null,
    val state: String? = null,
    val finishedAt: String? = null,
)
