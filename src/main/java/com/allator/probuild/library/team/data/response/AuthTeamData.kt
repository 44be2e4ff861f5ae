/*
 * Serializable team record in which only teamKey is required; any missing optional field decodes
 * as null.
 */
package com.allator.probuild.library.team.data.response

import kotlinx.serialization.Serializable

@Serializable
data class AuthTeamData(
    val teamKey: String,
    val teamName: String? = null,
    val userName: String? = null,
    val lastOnlineIsoFormat: String? = null,
    val logoGeneration: String? = null
)
