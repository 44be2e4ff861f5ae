/*
 * Exposes the platform locale, tag and time zone, and the team locale and currency, from a
 * LocalizeResult; only this module can construct it.
 */
package localize

import app.contract.LocalizedStrings

class LocalizedState internal constructor(localizeResult: LocalizeResult) {
    /**
     * The string table comes from the platform locale, not the team locale.
     */
    val locale: LocalizedStrings = LocalizedStrings.fromLocale(localizeResult.platformLocale)
    val localeTag: String = localizeResult.platformLocale
    // Platform time zone.
    val timeZone: String = localizeResult.platformTimeZone
    // Team time zone.
    private val teamTimeZone: String = localizeResult.teamTimeZone
    val teamLocale: String = localizeResult.teamLocale
    // Team currency.
    val currency: String = localizeResult.teamCurrency
}
