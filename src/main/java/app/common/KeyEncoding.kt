/*
 * Makes text key-safe: spaces become underscores, then anything but letters, digits, hyphen and
 * underscore is dropped.
 */
package app.common

abstract class KeyEncoding {

    companion object {
        fun sanitize(text: String): String {
            return text
                .replace(" ", "_")
                .replace(Regex("[^a-zA-Z\\d\\-_]"), "")
        }
    }
}
