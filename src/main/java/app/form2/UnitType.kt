/*
 * Marks a value as a percent or a currency and supplies the symbol to show with it.
 */
package app.form2

import app.common.CurrencyFormatter

/** Percent or a currency */
enum class UnitType {
  PERCENT,
  CURRENCY;

  val isCurrency: Boolean
    get() = this == CURRENCY

  /**
   * PERCENT ignores both arguments; CURRENCY looks its symbol up from the locale and currency.
   */
  fun getSymbol(locale: String, currency: String): String {
    return when (this) {
      CURRENCY -> CurrencyFormatter.getCurrencySymbol(locale, currency)
      PERCENT -> "%"
    }
  }
}
