/*
 * Wraps a list of AuthTeamData records under a required teams key.
 */
package com.allator.probuild.library.team.data.response

import kotlinx.serialization.Serializable

@Serializable
data class AuthTeamsResponseData(
    val teams: List<AuthTeamData>
)
