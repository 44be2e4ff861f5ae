/*
 * Holds a text or a fallback to show in its place; both factories set exactly one of the two.
 */
package app.model3

import app.contract.LocalizedStrings

data class TextWithFallbackData(
  val text: String?,
  val fallback: String?
) {

  companion object {
    /**
     * Only null selects the fallback, so an empty string is kept as the text.
     */
    fun fromTextOrFallback(text: String?, fallback: String) =
        when (text) {
          null -> TextWithFallbackData(null, fallback)
          else -> TextWithFallbackData(text, null)
        }

    // Empty text also falls back to the localized default
    fun fromTextOrLocalized(text: String?, localizedStrings: LocalizedStrings) =
        when (text.isNullOrEmpty()) {
          // Reached only for a non-empty text, so the stored text is never null here.
          false -> TextWithFallbackData(text, null)
          true -> TextWithFallbackData(null, localizedStrings.fallbackText())
        }
  }
}
