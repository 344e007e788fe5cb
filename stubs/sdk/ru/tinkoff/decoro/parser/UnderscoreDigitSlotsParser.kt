// Stand-in for the phone-mask library's underscore parser (see ru/tinkoff/decoro/Decoro.kt).
package ru.tinkoff.decoro.parser

import ru.tinkoff.decoro.slots.Slot

/** Reads a mask such as "+_ ___ ___ __ __": each '_' is a digit slot, any other character fixed text. */
class UnderscoreDigitSlotsParser {
    fun parseSlots(rawMask: CharSequence): Array<Slot> =
        rawMask.map { if (it == '_') Slot(null) else Slot(it) }.toTypedArray()
}
