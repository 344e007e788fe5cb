/*
 * Mirrors CvvInput for the card expiry row, built on EditRowBinding, with
 * ExpirationDateHintWatcher driving the footer hint after the constructor sets its first state.
 * validate() reports validity only through its return value and the title colour. Blank text turns
 * the title add_card_title, and anything else restores card_input_label. Unlike the CVV row there
 * is no error callback, so callers show any message themselves.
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
import app.binding.EditRowBinding
import ui.keyboard.KeyboardUtils
import resourceids.R
import ui.utils.setAccessibilityEnabled
import ui.utils.setEnabledState

internal class ExpirationDateInput : LinearLayout {
    val binding = EditRowBinding.inflate(LayoutInflater.from(context), this)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0,
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        orientation = VERTICAL
        gravity = Gravity.START or Gravity.CENTER_VERTICAL

        // Sets the footer's first state, since the watcher only covers later edits.
        binding.footerText.isVisible = binding.inputField.text.isEmpty()
        binding.inputField.addTextChangedListener(ExpirationDateHintWatcher(binding))
    }

    /**
     * Null-safe read: a null editable reads as an empty string, which validate() treats as
     * invalid.
     */
    private var textFieldValue: String
        get() = binding.inputField.text?.toString().orEmpty()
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
    }

    /**
     * Any non-blank text passes; the text's format is not checked here.
     */
    fun validate(): Boolean {
        clearError()
        val isValid = textFieldValue.isNotBlank()
        if (!isValid) {
            binding.titleText.setTextColor(
                ResourcesCompat.getColor(resources, R.color.add_card_title, context.theme),
            )
        }
        return isValid
    }

    /**
     * Skips setText when the text already matches, so echoing a value back does not fire the
     * watcher or reset the cursor.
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

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object
}
