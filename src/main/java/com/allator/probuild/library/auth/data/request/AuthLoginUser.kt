/*
 * Serializable team key and user key pair; AuthLoginRequest carries a list of these.
 */
package com.allator.probuild.library.auth.data.request

import kotlinx.serialization.Serializable

@Serializable
data class AuthLoginUser(
    val teamKey: String,
    val userKey: String,
) {
    companion object
}
