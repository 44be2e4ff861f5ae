/*
 * Answers requestEncryption synchronously by passing the plain text and the current user's device
 * private secret to SecretCrypto.signData, then handing the result to completion.
 */
package com.allator.probuild.app.common.model.api

import com.allator.probuild.app.util.SecretCrypto
import app.crypto.RsaCryptoApi
import app.database.UserSessionManager

class DeviceKeyDecryptor(private val users: UserSessionManager) : RsaCryptoApi() {
    private fun decrypt(data: String): String = SecretCrypto.signData(
        users.getCurrentUser().secureInfo.devicePrivateSecret,
        data
    )

    override fun requestEncryption(
        privateKeyIdentifier: String,
        plainText: String,
        completion: (String) -> Unit
    ) {
        // Only defaultScope is accepted; any other identifier throws IllegalStateException before
        // completion runs.
        check(privateKeyIdentifier == defaultScope) { "Not implemented" }

        completion.invoke(decrypt(plainText))
    }
}
