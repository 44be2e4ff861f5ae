/*
 * Serializable request body with country code, phone number, subject public key info, a signed
 * check string, an SMS format flag and an optional impersonation support phone number.
 */
package com.allator.probuild.library.auth.data.request

import kotlinx.serialization.Serializable

@Serializable
data class AuthSendSecureCodeRequest(
    val countryCode: String,
    val phoneNumber: String,
    val subjectPublicKeyInfo: String,
    val encryptionCheckSigned: String,
    val useGoogleSmsFormat: Boolean,
    val impersonationSupportPhoneNumber: String?,
) {
    companion object
}
