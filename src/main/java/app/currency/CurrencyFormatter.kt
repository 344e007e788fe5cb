/*
 * Formats an amount as currency text for a locale and currency, hiding fraction digits when they
 * are not needed or not wanted.
 */
package app.currency

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object CurrencyFormatter {

    private fun isWhole(decimal: BigDecimal): Boolean {
        return decimal.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0
    }

    fun format(currency: Currency, locale: Locale, value: BigDecimal, wholeFormat: Boolean): String {
        val formatter = NumberFormat.getCurrencyInstance(locale)
        formatter.currency = currency
        // 12.00 prints with no decimals, while 12.50 keeps its decimals unless wholeFormat is set,
        // in which case it is rounded to a whole number.
        if (isWhole(value) || wholeFormat) {
            formatter.maximumFractionDigits = 0
        }
        return formatter.format(value)
    }

}
