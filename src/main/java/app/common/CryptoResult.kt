/*
 * Pairs a Base64 IV with its Base64 ciphertext, as AesCipher.encrypt returns them.
 */
package app.common

data class CryptoResult(val iv: String, val cipherText: String)
