package app.crypto

import kotlin.coroutines.suspendCoroutine

/**
 * RSA encrypts a given plaintext secret through [RsaCryptoApi], using the key of the given scope.
 */
class RsaCryptoClient (
    private val rsaCryptoApi: RsaCryptoApi
) {
    /**
     * Suspends until requestEncryption calls back; with no callback, the coroutine stays
     * suspended.
     */
    suspend fun fetchRsaSecret(
        secret: String,
        scope: KeyScope = KeyScope.DeviceScope
    ) : String  = suspendCoroutine { continuation ->
        rsaCryptoApi.requestEncryption(scope.privateName, secret, ContinuationCallback(continuation))
    }
}
