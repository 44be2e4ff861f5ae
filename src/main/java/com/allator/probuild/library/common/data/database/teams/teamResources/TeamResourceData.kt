/*
 * Optional filename and generation of a team resource, both defaulting to null when absent from
 * decoded input.
 */
package com.allator.probuild.library.common.data.database.teams.teamResources

import kotlinx.serialization.Serializable

@Serializable
data class TeamResourceData(
    val filename: String? = null,
    val generation: String? = null
)
