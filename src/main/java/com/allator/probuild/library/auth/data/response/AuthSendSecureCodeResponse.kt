/*
 * Pairs a required deviceKey with a required phoneNumber as one serializable payload.
 */
package com.allator.probuild.library.auth.data.response

import kotlinx.serialization.Serializable

@Serializable
data class AuthSendSecureCodeResponse(
    val deviceKey: String,
    val phoneNumber: String
)
