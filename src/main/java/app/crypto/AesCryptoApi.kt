package app.crypto

/**
 * Platform side of AES: the team secret is Base64, and cipher text travels with its IV.
 */
abstract class AesCryptoApi {
    abstract fun decrypt(
        encodedTeamAesSecret: String,
        iv: String,
        cipherText: String,
        completion: (String) -> Unit,
    )

    abstract fun encrypt(
        encodedTeamAesSecret: String,
        plainText: String,
        completion: (String, String) -> Unit,
    )
}
