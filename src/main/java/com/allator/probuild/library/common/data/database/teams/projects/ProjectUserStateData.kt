package com.allator.probuild.library.common.data.database.teams.projects

import kotlinx.serialization.Serializable

/**
 * A user's state for a project: the key of the last post the user has read.
 */
@Serializable
data class ProjectUserStateData(
    val lastReadPostKey: String? = null,
)
