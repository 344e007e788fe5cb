/*
 * Formats phone input with a decoro mask: formatPhone strips spaces, then inserts the digits into
 * a fresh mask from createPhoneMask and returns its text.
 */
package app.util

import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser

// Маска телефонного номера вида "+_ ___ ___ __ __".
fun createPhoneMask(): MaskImpl = MaskImpl.createNonTerminated(
    UnderscoreDigitSlotsParser().parseSlots("+_ ___ ___ __ __")
).apply { isHardcodedHead = true }

fun String.formatPhone(): String {
    val digits = stripSpaces()
    return createPhoneMask().apply { insertFront(digits) }.toString()
}

fun String.stripSpaces() = trim().replace(" ", "")
