/*
 * Builds a "Token" authorization header from the device token and key held in the key-value store.
 * getToken asks the RSA client, under the device scope, for a secret over the device token joined
 * to the current ISO time. It then appends that time in Base64 and Base64-encodes
 * "deviceKey:secret".
 */
package auth.token

import app.common.Base64Encoder
import app.common.DateUtils
import app.crypto.KeyScope
import app.crypto.RsaCryptoClient
import app.observers.ReactiveKeyValueStore
import app.observers.StorageKey

class SignedTokenProvider(
    private val keyValueStorage: ReactiveKeyValueStore,
    private val rsaCrypto: RsaCryptoClient,
) : AuthTokenSource {
    private fun buildTokenHeader(
        deviceKey: String,
        encryptedSecret: String,
    ): String = "Token ${Base64Encoder.encodeBase64("$deviceKey:$encryptedSecret")}"

    override suspend fun getToken(): String? {
        val date = DateUtils.nowIso()
        // If either stored value is missing, getToken returns null before any RSA call.
        val deviceToken = keyValueStorage.getString(StorageKey.AuthDeviceToken) ?: return null
        val deviceKey = keyValueStorage.getString(StorageKey.AuthDeviceKey) ?: return null

        val rsaSecret =
            rsaCrypto.fetchRsaSecret(
                secret = "${deviceToken}_$date",
                scope = KeyScope.DeviceScope,
            )

        val encryptedSecret = "$rsaSecret-${Base64Encoder.encodeBase64(date)}"
        return buildTokenHeader(deviceKey, encryptedSecret)
    }
}
