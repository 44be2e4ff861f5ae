/*
 * Carries the team and platform locale, currency, country code and time zone values together.
 */
package localize

data class LocalizeResult(
    val teamLocale: String,
    val teamCurrency: String,
    val teamCountryCode: String,
    val teamTimeZone: String,
    val platformLocale: String,
    val platformTimeZone: String,
)
