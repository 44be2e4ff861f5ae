package app.contract

/**
 * The localized labels that CodeLabels shows for its codes.
 */
interface LocalizedStrings {
    fun labelOne(): String

    fun labelTwo(): String

    fun labelThree(): String

    fun labelThirtyOne(): String

    fun labelFormat(): String

    // Shown in place of a text that is missing or empty.
    fun fallbackText(): String

    companion object {
        /** The strings for a platform locale tag; English serves every tag. */
        fun fromLocale(localeTag: String): LocalizedStrings = EnglishStrings
    }
}
