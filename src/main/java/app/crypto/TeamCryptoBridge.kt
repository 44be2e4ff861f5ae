/*
 * Adapts synchronous AesCipher calls to the callback-style AesCryptoApi, and each completion runs
 * immediately on the caller's thread.
 */
package app.crypto

import app.common.AesCipher

/**
 * An [AesCryptoApi] implementation which calls through to [AesCipher].
 */
class TeamCryptoBridge : AesCryptoApi() {
    override fun decrypt(
        encodedTeamAesSecret: String,
        iv: String,
        cipherText: String,
        completion: (String) -> Unit,
    ) {
        completion(AesCipher.decrypt(encodedTeamAesSecret, iv, cipherText))
    }

    override fun encrypt(
        encodedTeamAesSecret: String,
        plainText: String,
        completion: (String, String) -> Unit,
    ) {
        val cipher = AesCipher.encrypt(encodedTeamAesSecret, plainText)
        // Hands back the generated IV along with the cipher text, since decrypt needs both.
        completion(cipher.iv, cipher.cipherText)
    }
}
