package cardform

import android.text.Editable
import javax.inject.Inject

/**
 * Keeps the expiry field as "MM/YY": at most four digits, with the slash after the month. While
 * typing, the slash appears as soon as the month is complete; while deleting it goes with the
 * month's last digit, so backspace is not stuck on it.
 */
internal class ExpirationDateFormatter @Inject constructor() {

    fun format(editable: Editable, isDeleting: Boolean) {
        val digits = editable.filter { it.isDigit() }.take(4).toString()
        val formatted = when {
            digits.length > 2 -> digits.substring(0, 2) + "/" + digits.substring(2)
            digits.length == 2 && !isDeleting -> "$digits/"
            else -> digits
        }
        if (formatted != editable.toString()) {
            editable.replace(0, editable.length, formatted)
        }
    }
}
