/*
 * Serializable response carrying a user key and a device token string.
 */
package com.allator.probuild.library.auth.data.response

import kotlinx.serialization.Serializable

@Serializable
data class AuthVerifySecureCodeResponse(
    val userKey: String,
    val deviceToken: String
)
