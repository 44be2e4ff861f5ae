/*
 * AES in CBC mode with PKCS7 padding, via Bouncy Castle, with key, IV and ciphertext passed as
 * Base64 text and plaintext as UTF-8. decrypt needs the IV that encrypt returned in its
 * CryptoResult.
 */
package app.common

import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.util.encoders.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets

object AesCipher {
    /**
     * One provider instance serves every cipher built here.
     */
    private val provider = BouncyCastleProvider()

    fun decrypt(aesSecret: String, iv: String, cipherText: String): String {
        val key = SecretKeySpec(Base64.decode(aesSecret), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", provider)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(Base64.decode(iv)))
        val plainBytes = cipher.doFinal(Base64.decode(cipherText))
        return String(plainBytes, Charsets.UTF_8)
    }

    fun encrypt(aesSecret: String, plainText: String): CryptoResult {
        val key = SecretKeySpec(Base64.decode(aesSecret), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", provider)
        // No IV is given, so the cipher generates its own, which is read back from cipher.iv after
        // encryption.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val cipherBytes = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        val iv = String(Base64.encode(cipher.iv), Charsets.UTF_8)
        val cipherText = String(Base64.encode(cipherBytes), Charsets.UTF_8)
        return CryptoResult(iv, cipherText)
    }
}
