/*
 * Formats a numeric string for a locale, and returns the input unchanged when it does not parse.
 */
package util.format

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

internal object NumberFormatter {
    private fun BigDecimal.isWholeNumber(): Boolean {
        // For example, 3.00 strips to scale 0 and prints as 3, while 2.50 keeps scale 1 and keeps
        // its fraction.
        return signum() == 0 || scale() <= 0 || stripTrailingZeros().scale() <= 0
    }

    fun format(locale: Locale, value: String, withoutFraction: Boolean = false): String {
        return value.toBigDecimalOrNull()?.let {
            NumberFormat.getNumberInstance(locale).apply {
                if (it.isWholeNumber() || withoutFraction) {
                    maximumFractionDigits = 0
                }
            }.format(it)
        } ?: value
    }
}
