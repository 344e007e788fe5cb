// Stand-in for the phone-mask library's text watcher (see ru/tinkoff/decoro/Decoro.kt).
package ru.tinkoff.decoro.watchers

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import ru.tinkoff.decoro.MaskImpl

/** Keeps a text view's text formatted by [mask] as the user types; the cursor goes to the end. */
class MaskFormatWatcher(private val mask: MaskImpl) : TextWatcher {
    private var formatting = false
    private var lastFormatted = ""

    fun installOn(textView: TextView) {
        textView.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (formatting || s == null) return
        var digits = s.filter(Char::isDigit)
        // Erasing a fixed character (a space) erases the digit before it.
        if (s.length < lastFormatted.length && digits.length == lastFormatted.count(Char::isDigit)) {
            digits = digits.dropLast(1)
        }
        mask.clear()
        mask.insertFront(digits)
        val formatted = mask.toString()
        lastFormatted = formatted
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
        }
    }
}
