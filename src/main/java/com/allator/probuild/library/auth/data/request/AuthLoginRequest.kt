/*
 * Serializable request body holding a list of team and user key pairs.
 */
package com.allator.probuild.library.auth.data.request

import kotlinx.serialization.Serializable

@Serializable
data class AuthLoginRequest(
    val users: List<AuthLoginUser>,
) {
    companion object
}
