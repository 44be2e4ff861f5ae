/*
 * Declares callback-based RSA encryption requests addressed by key name.
 */
package app.crypto

abstract class RsaCryptoApi {
    abstract fun requestEncryption(keyName: String, secret: String, onResult: (String) -> Unit)

    companion object {
        // Evaluates to "Device-Private".
        val defaultScope: String = KeyScope.DeviceScope.privateName
    }
}
