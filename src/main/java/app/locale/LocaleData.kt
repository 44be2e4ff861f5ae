package app.locale

/**
 * The team's locale, currency and country with the platform locale; published only once both the
 * team and the platform have reported.
 */
data class LocaleData(
    val teamLocale: String,
    val teamCurrency: String,
    val teamCountryCode: String,
    val platformLocale: String,
)
