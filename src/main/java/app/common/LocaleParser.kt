/*
 * Converts a tag like "en-US" into a Locale, falling back to splitting on hyphens into language
 * and country if forLanguageTag throws.
 */
package app.common

import java.util.Locale

object LocaleParser {
    fun parse(localeText: String): Locale {
        return try {
            Locale.forLanguageTag(localeText)
        } catch (e: Exception) {
            val split = localeText.split("-")
            val language = split.getOrNull(0) ?: ""
            val country = split.getOrNull(1) ?: ""
            Locale(language, country)
        }
    }
}
