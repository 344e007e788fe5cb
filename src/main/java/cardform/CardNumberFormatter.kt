package cardform

import javax.inject.Inject

/**
 * Keeps the digits of a card number (at most 19) in groups of four separated by spaces, so
 * "4111111111111111" reads "4111 1111 1111 1111".
 */
internal class CardNumberFormatter @Inject constructor() {

    fun format(text: String): String =
        text.filter { it.isDigit() }.take(MAX_DIGITS).chunked(GROUP).joinToString(" ")

    private companion object {
        const val MAX_DIGITS = 19
        const val GROUP = 4
    }
}
