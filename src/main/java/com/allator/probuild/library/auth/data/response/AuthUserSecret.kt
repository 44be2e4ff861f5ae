/*
 * Serializable pair of public and private secret strings for a user.
 */
package com.allator.probuild.library.auth.data.response

import kotlinx.serialization.Serializable

@Serializable
data class AuthUserSecret(
    val publicSecret: String,
    val privateSecret: String
)
