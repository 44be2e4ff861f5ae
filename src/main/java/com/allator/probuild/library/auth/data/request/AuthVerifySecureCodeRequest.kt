/*
 * Serializable request body pairing a secure code with an attribution key string.
 */
package com.allator.probuild.library.auth.data.request

import kotlinx.serialization.Serializable

@Serializable
data class AuthVerifySecureCodeRequest(
    val secureCode: String,
    val attributionKey: String,
) {
    companion object
}
