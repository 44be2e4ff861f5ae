/*
 * Serializable pair of optional strings stored per user in ProjectData.users.
 */
package com.allator.probuild.library.common.data.database.teams.projects

import kotlinx.serialization.Serializable

@Serializable
data class ProjectUserData(
    val addedAt: String? = null,
    val addedBy: String? = null
)
