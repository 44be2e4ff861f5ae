package app.crypto

class AesCrypto(
    private val aesCryptoApi: AesCryptoApi,
    private val aesSecretStorage: AesSecretProvider
) {

    // The input holds the IV and the cipher text joined by an underscore.
    fun decrypt(ivAndCipherText: String, completion: (String?) -> Unit) {
        aesSecretStorage.fetchSecret { secret ->
            val parts = ivAndCipherText.split("_")
            // For example, "abc_def" gives the IV "abc" and the cipher text "def".
            val iv = parts[0]
            val encrypted = parts[1]
            aesCryptoApi.decrypt(secret, iv, encrypted, completion)
        }
    }

    // Decrypts the first value, then the rest one after another, keeping their order; null values stay null.
    fun decryptAll(vararg values: String?, completion: (Array<String?>) -> Unit) {
        // An empty input completes at once with an empty array, which ends the recursion.
        if (values.isEmpty()) completion(emptyArray())
        else {
            val list = values.toMutableList()
            // Each value waits for the previous callback, so requests never overlap. n values take
            // n sequential round trips.
            decryptFirst(list.removeFirst()) { plainText ->
                decryptAll(*list.toTypedArray()) { remainingPlainTexts ->
                    completion(arrayOf(plainText) + remainingPlainTexts)
                }
            }
        }
    }

    fun encrypt(plainText: String, completion: (String?) -> Unit) {
        aesSecretStorage.fetchSecret { secret ->
            aesCryptoApi.encrypt(secret, plainText) { iv, cipherText ->
                val joined = "${iv}_${cipherText}"
                completion(joined)
            }
        }
    }

    // Encrypts the first value, then the rest one after another, keeping their order; null values stay null.
    fun encryptAll(vararg values: String?, completion: (Array<String?>) -> Unit) {
        if (values.isEmpty()) completion(emptyArray())
        else {
            val list = values.toMutableList()
            encryptFirst(list.removeFirst()) { iv_cipherText ->
                encryptAll(*list.toTypedArray()) { remainingCipherTexts ->
                    completion(arrayOf(iv_cipherText) + remainingCipherTexts)
                }
            }
        }
    }

    /**
     * A null value skips both the secret fetch and the API call.
     */
    private fun decryptFirst(text: String?, completion: (String?) -> Unit) {
        if (text == null) completion(null)
        else decrypt(text, completion)
    }

    private fun encryptFirst(text: String?, completion: (String?) -> Unit) {
        if (text == null) completion(null)
        else encrypt(text, completion)
    }

    companion object
}
