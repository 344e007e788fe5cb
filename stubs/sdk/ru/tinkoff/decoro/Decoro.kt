// Stand-in for the phone-mask library (decoro: slots, the underscore-digit slot parser, the mask and
// its text watcher): it is not served here. Only the members the SDK calls, with real masking: '_'
// takes a digit, any other character of the mask is fixed text shown before the next digit.
package ru.tinkoff.decoro

import ru.tinkoff.decoro.slots.Slot

class MaskImpl private constructor(private val slots: Array<Slot>, private val terminated: Boolean) {

    /** When set, the fixed text before the first digit slot is shown even while no digit is typed. */
    var isHardcodedHead: Boolean = false

    private val digits = StringBuilder()

    /** Puts the digits of [input] in front of those already held; other characters are dropped. */
    fun insertFront(input: CharSequence?): Int {
        val taken = (input ?: "").filter(Char::isDigit)
        digits.insert(0, taken)
        if (terminated) digits.setLength(minOf(digits.length, slots.count { it.hardcoded == null }))
        return taken.length
    }

    fun clear() = digits.setLength(0)

    override fun toString(): String {
        val out = StringBuilder()
        var next = 0
        for (slot in slots) {
            val fixed = slot.hardcoded
            if (fixed == null) {
                if (next == digits.length) break
                out.append(digits[next++])
            } else if (next < digits.length || (isHardcodedHead && next == 0)) {
                out.append(fixed)
            } else {
                break
            }
        }
        // A mask that is not terminated keeps the digits that go past its last slot.
        if (!terminated && next < digits.length) out.append(digits, next, digits.length)
        return out.toString()
    }

    companion object {
        @JvmStatic
        fun createNonTerminated(slots: Array<Slot>): MaskImpl = MaskImpl(slots, terminated = false)

        @JvmStatic
        fun createTerminated(slots: Array<Slot>): MaskImpl = MaskImpl(slots, terminated = true)
    }
}
