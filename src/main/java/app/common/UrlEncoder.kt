/*
 * Percent-encodes text as UTF-8, writing spaces as %20 rather than plus signs.
 */
package app.common

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object UrlEncoder {

    fun encode(text: String): String {
        return URLEncoder.encode(text, StandardCharsets.UTF_8.name())
            .replace("+", "%20")
    }
}
