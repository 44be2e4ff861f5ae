/*
 * Wraps a single firebaseToken string for kotlinx serialization.
 */
package com.allator.probuild.library.auth.data.response

import kotlinx.serialization.Serializable

@Serializable
data class AuthLoginResponse(
    val firebaseToken: String
)
