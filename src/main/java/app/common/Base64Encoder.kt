/*
 * Encodes a string's UTF-8 bytes as standard padded Base64 by hand, turning each three bytes into
 * four characters.
 */
package app.common

object Base64Encoder {

    fun encodeBase64(string: String): String {
        val characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
        val byteArray = string.encodeToByteArray()
        val intValues = byteArray.map { it.toInt() and 0xff }

        return intValues
            .chunked(3)
            .joinToString(separator = "", transform = { chunk ->
                val int = (chunk.byteAt(0) shl 16) + (chunk.byteAt(1) shl 8) + chunk.byteAt(2)
                // @formatter:off
                "${characters[(int shr 18) and 0x3f]}" +
                        "${characters[(int shr 12) and 0x3f]}" +
                        (if (chunk.size < 2) "=" else characters[(int shr 6) and 0x3f]) +
                        (if (chunk.size < 3) "=" else characters[ int       and 0x3f])
                // @formatter:on
            })
    }

    private fun List<Int>.byteAt(i: Int) = if (i in indices) this[i] else 0
}
