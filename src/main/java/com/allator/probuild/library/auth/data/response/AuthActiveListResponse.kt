/*
 * Holds a serializable list of AuthTeam entries under users.
 */
package com.allator.probuild.library.auth.data.response

import kotlinx.serialization.Serializable

@Serializable
data class AuthActiveListResponse(val users: List<AuthTeam>)
