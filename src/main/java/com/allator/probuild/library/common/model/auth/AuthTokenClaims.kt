/*
 * Serializable token claims; every field defaults to null, so missing keys decode without error.
 */
package com.allator.probuild.library.common.model.auth

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokenClaims(
    val deviceKey: String? = null,
    val userKey: String? = null,
    val users: Map<String, String>? = null,
) {
    companion object
}
