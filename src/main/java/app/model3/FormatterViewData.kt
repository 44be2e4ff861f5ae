/*
 * Carries a single optional phone country code; data-class equality compares only it.
 */
package app.model3

data class FormatterViewData(
    val phoneCountryCode: String?
)
