package validation

import com.yandex.pay.inapps.base.presentation.views.cardbinding.contract.ExpiryDate
import java.util.Calendar
import javax.inject.Inject

/**
 * Checks of the new-card form. Card numbers may carry the spaces the formatter puts in.
 */
internal class ValidationFacade @Inject constructor() {

    fun hasLength(number: String, length: Int): Boolean = digitsOf(number).length >= length

    fun isNumberFormatValid(number: String): Boolean {
        val digits = digitsOf(number)
        return digits.length in MIN_NUMBER_LENGTH..MAX_NUMBER_LENGTH && digits.all { it.isDigit() }
    }

    /**
     * The Luhn checksum: from the right, every second digit is doubled (less 9 past 9), and the
     * sum must end in 0.
     */
    fun isNumberLuhnValid(number: String): Boolean {
        val digits = digitsOf(number)
        if (digits.isEmpty() || !digits.all { it.isDigit() }) return false
        val sum = digits.reversed().mapIndexed { index, char ->
            val digit = char.digitToInt()
            if (index % 2 == 1) (digit * 2).let { if (it > 9) it - 9 else it } else digit
        }.sum()
        return sum % 10 == 0
    }

    /**
     * A real month, not before the current month.
     */
    fun isExpiryValid(expiry: ExpiryDate): Boolean {
        if (expiry !is ExpiryDate.Valid || expiry.month !in 1..12) return false
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR) % 100
        val month = now.get(Calendar.MONTH) + 1
        return expiry.year > year || (expiry.year == year && expiry.month >= month)
    }

    /**
     * Four digits for numbers starting 34 or 37, three for the others.
     */
    fun isCvvValid(cvv: String, number: String): Boolean {
        val digits = digitsOf(number)
        val length = if (digits.startsWith("34") || digits.startsWith("37")) 4 else 3
        return cvv.length == length && cvv.all { it.isDigit() }
    }

    private fun digitsOf(number: String) = number.replace(" ", "")

    private companion object {
        const val MIN_NUMBER_LENGTH = 13
        const val MAX_NUMBER_LENGTH = 19
    }
}
