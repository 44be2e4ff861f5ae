/*
 * Immutable holder for currency, time zone and locale strings.
 */
package app.core

class FormatSettings(
    val currency: String,
    val timeZone: String,
    val locale: String
)
