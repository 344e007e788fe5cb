/*
 * Renders a labelled CVV row from InputRowBinding: an input field, a title whose colour shows
 * validity, and a footer hint shown only while the field is empty. The constructor sets the
 * footer's first state, and CvvInputHintWatcher keeps it in step after each edit. Callers run
 * validate() to check for non-blank text. It first resets the title colour through clearError(),
 * then reports the outcome through onError: null for no error, a localized message otherwise.
 * setTextIfNew lets outside state push text in without re-firing watchers when nothing changed.
 */
package com.yandex.pay.inapps.base.presentation.views.cardbinding

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import app.binding.InputRowBinding
import ui.keyboard.KeyboardUtils
import resourceids.R
import strings.StringRes
import ui.utils.setAccessibilityEnabled
import ui.utils.setEnabledState

internal class CvvInput : LinearLayout {
    val binding = InputRowBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Receives null whenever the error is cleared and the cvvError string when validate() finds
     * blank text. A failed validation therefore calls it twice: first with null, then with the
     * message.
     */
    var onError: ((String?) -> Unit)? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0,
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        orientation = VERTICAL
        gravity = Gravity.START or Gravity.CENTER_VERTICAL

        // Watchers only fire on later edits, so the footer's first visibility is set here from the
        // inflated text.
        binding.footerText.isVisible = binding.inputField.text.isEmpty()
        binding.inputField.addTextChangedListener(CvvInputHintWatcher(binding))
    }

    private var textFieldValue: String
        get() = binding.inputField.text.toString()
        set(value) {
            binding.inputField.setText(value)
        }

    fun requestInputFocus() {
        binding.inputField.requestFocus()
        KeyboardUtils.showKeyboard(binding.inputField)
    }

    fun clearError() {
        binding.titleText.setTextColor(
            ResourcesCompat.getColor(resources, R.color.card_input_label, context.theme),
        )

        onError?.invoke(null)
    }

    /**
     * Returns false for empty or whitespace-only text, for example "   ", and then colours the
     * title with add_card_title.
     */
    fun validate(): Boolean {
        // Resetting colour and error first means a field that is now valid leaves no stale error
        // behind.
        clearError()
        val isValid = textFieldValue.isNotBlank()
        if (!isValid) {
            binding.titleText.setTextColor(
                ResourcesCompat.getColor(resources, R.color.add_card_title, context.theme),
            )

            onError?.invoke(resources.getString(StringRes.cvvError))
        }
        return isValid
    }

    /**
     * Skips setText when the text already matches, so pushing the same value back does not fire
     * the text watchers or reset the cursor.
     */
    internal fun setTextIfNew(text: String) {
        if (binding.inputField.text.toString() != text) {
            binding.inputField.setText(text)
        }
    }

    fun setLocked(isLocked: Boolean) {
        binding.titleText.setAccessibilityEnabled(isLocked)
        binding.inputField.setEnabledState(isLocked)
    }

    /**
     * codeType is a string resource id, and the string it points to becomes the title.
     */
    fun setSecurityCodeType(codeType: Int) {
        binding.titleText.text = resources.getString(codeType)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object
}
