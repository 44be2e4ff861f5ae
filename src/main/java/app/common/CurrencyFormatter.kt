package app.common

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency

object CurrencyFormatter {
    /**
     * Pattern "0" has no grouping, and the fraction is unbounded. 1234.5 gives "1234.5" and 3
     * gives "3".
     */
    private val wholeNumberFormat = DecimalFormat("0").apply {
        maximumFractionDigits = Int.MAX_VALUE
    }

    /**
     * Returns the currency symbol for the given [currency] code in the specified [locale].
     */
    fun getCurrencySymbol(locale: String, currency: String): String {
        // Throws IllegalArgumentException for a code that is not ISO 4217.
        return Currency.getInstance(currency).getSymbol(LocaleParser.parse(locale))
    }

    /**
     * Formats a [number] as currency respecting the given [locale] and [currency] code.
     * Uses HALF_UP rounding.
     */
    fun formatCurrency(number: Number, locale: String, currency: String): String {
        val nf = NumberFormat.getCurrencyInstance(LocaleParser.parse(locale)).apply {
            // Fraction digits follow the currency, for example two for USD.
            this.currency = Currency.getInstance(currency)
            roundingMode = RoundingMode.HALF_UP
        }
        // valueOf goes through the double's decimal text, so 2.345 stays exactly 2.345 and HALF_UP
        // gives "$2.35" in USD.
        return nf.format(BigDecimal.valueOf(number.toDouble()))
    }

    /**
     * Formats a number without grouping separators, keeping all of its fraction digits.
     */
    fun formatWholeNumber(number: Number): String {
        return wholeNumberFormat.format(number)
    }
}
