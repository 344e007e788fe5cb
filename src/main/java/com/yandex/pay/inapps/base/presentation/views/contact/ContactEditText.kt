/*
 * Builds a contact field with a floating hint: an EditText, a title that switches between two
 * ConstraintSet layouts, a clear icon and an error subtitle. XML attributes pick the input type
 * and hint text once, in the constructor. The host drives the view by pushing an EditTextState
 * through setEditState and listening to fieldHandler, which receives every text change. Focus
 * changes reuse the last pushed state to re-render. updateState derives the hint layout, the clear
 * icon and the error line from that state and animates the change.
 */
package com.yandex.pay.inapps.base.presentation.views.contact

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.binding.InputSheetBinding
import app.util.createPhoneMask
import resourceids.R
import ru.tinkoff.decoro.watchers.MaskFormatWatcher
import ui.utils.hide
import ui.utils.setAccessibilityInfo
import ui.utils.show

internal class ContactEditText : FrameLayout {

    private val binding = InputSheetBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Constraint sets loaded from the two hint layouts; updateState applies one of them to the
     * root, depending on whether the field has text.
     */
    private val activeHintSet: ConstraintSet = ConstraintSet().apply {
        clone(context, R.layout.ypay_contact_hint_active)
    }
    private val inactiveHintSet: ConstraintSet = ConstraintSet().apply {
        clone(context, R.layout.ypay_contact_hint_inactive)
    }

    /**
     * Mirrors the input field's focus, because the clear icon needs both focus and text.
     */
    private var focused = false

    /**
     * Last state pushed by setEditState, replayed on focus changes so the view can re-render
     * without the host.
     */
    private var state = EditTextState(text = "")
    var fieldHandler: ((String) -> Unit)? = null

    private var doneAction = false

    /**
     * Switches the keyboard action between Done and Next. IME_FLAG_NO_EXTRACT_UI is kept in both
     * cases so the fullscreen extract editor stays off in landscape.
     */
    fun setDoneAction(value: Boolean) {
        doneAction = value
        if (value) {
            binding.inputField.imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        } else {
            binding.inputField.imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
        super(context, attrs, defStyleAttr, defStyleRes) {
        setupInputType(attrs)
        setupHint(attrs)
        bindListeners()
    }

    /**
     * The attribute is read as an ordinal into InputType, so XML value 1 gives PHONE and 2 gives
     * EMAIL. A missing attribute gives 0, which is TEXT, and an out-of-range value such as 5 also
     * falls back to TEXT.
     */
    private fun readInputType(attrs: AttributeSet?): InputType {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ContactEditText, 0, 0)
        return try {
            val inputType = attributes.getInt(R.styleable.ContactEditText_inputType, 0)
            InputType.values().getOrNull(inputType) ?: InputType.TEXT
        } finally {
            // recycle runs in finally so the TypedArray is released even if reading throws.
            attributes.recycle()
        }
    }

    private fun focusAndShowKeyboard() {
        binding.inputField.requestFocus()
        // Moves the cursor to the end so typing appends to the existing text.
        binding.inputField.setSelection(binding.inputField.text.length)
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            binding.inputField,
            InputMethodManager.SHOW_IMPLICIT,
        )
    }

    /**
     * Used when the field has text: applies the inactive set and the Expanded title style.
     */
    private fun expandHint() {
        inactiveHintSet.applyTo(binding.root)
        TextViewCompat.setTextAppearance(
            binding.titleText,
            R.style.YPay_ContactHint_Expanded,
        )
    }

    /**
     * Used when the field is empty: applies the active set and the Collapsed title style.
     */
    private fun collapseHint() {
        activeHintSet.applyTo(binding.root)
        TextViewCompat.setTextAppearance(
            binding.titleText,
            R.style.YPay_ContactHint_Collapsed,
        )
    }

    private fun hideClearIcon() = binding.iconImage.hide()

    private fun showClearIcon() = binding.iconImage.show()

    private fun setupErrorState(errorState: ErrorState) {
        when (errorState) {
            is ErrorState.Error -> {
                binding.subtitleText.show()
                binding.subtitleText.text = errorState.description
            }
            is ErrorState.NoError -> {
                binding.subtitleText.hide()
                binding.subtitleText.text = ""
            }
        }
    }

    private fun bindListeners() {
        binding.root.setOnClickListener { focusAndShowKeyboard() }
        // Clearing goes through setText, so the TextWatcher below still reports the empty string
        // to fieldHandler.
        binding.iconImage.setOnClickListener { binding.inputField.setText("") }

        binding.titleText.setOnClickListener { focusAndShowKeyboard() }
        // The title keeps its click listener for touch, but its accessibility node info loses the
        // click action.
        binding.titleText.setAccessibilityInfo(AccessibilityInitializer)

        // Re-runs setEditState with the stored state so the clear icon follows focus; the text is
        // unchanged, so no setText happens.
        binding.inputField.setOnFocusChangeListener { _, hasFocus ->
            focused = hasFocus
            setEditState(state = state)
        }
        binding.inputField.clearAnimation()
        binding.inputField.imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI

        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Called for every change, including text set by setEditState and by the clear
                // icon.
                fieldHandler?.invoke(s.toString())
            }
        })
    }

    private fun setupHint(attrs: AttributeSet?) {
        val typedHint: String?
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ContactEditText, 0, 0)
        typedHint = try {
            attributes.getString(R.styleable.ContactEditText_hintText)
        } finally {
            attributes.recycle()
        }
        // A missing hintText attribute gives null, which is shown as an empty title and content
        // description.
        binding.titleText.text = typedHint.orEmpty()
        binding.titleText.contentDescription = typedHint.orEmpty()
    }

    private fun updateState(text: String, errorState: ErrorState) {
        if (text.isNotEmpty()) {
            expandHint()
        } else {
            collapseHint()
        }
        // For example, text "a" without focus shows the expanded hint but no clear icon.
        if (text.isNotEmpty() and focused) {
            showClearIcon()
        } else {
            hideClearIcon()
        }
        setupErrorState(errorState = errorState)
        val autoTransition = AutoTransition().apply {
            duration = 150
        }
        // Starts a 150 ms AutoTransition on the content layout.
        TransitionManager.beginDelayedTransition(binding.contentLayout, autoTransition)
    }

    private fun setupInputType(attrs: AttributeSet?) {
        val inputType = readInputType(attrs)
        when(inputType) {
            InputType.EMAIL -> binding.inputField.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            InputType.PHONE -> {
                binding.inputField.inputType = android.text.InputType.TYPE_CLASS_PHONE
                // Phone input also gets a decoro mask formatter installed on the field.
                MaskFormatWatcher(createPhoneMask()).installOn(binding.inputField)
            }
            InputType.TEXT -> binding.inputField.inputType = android.text.InputType.TYPE_CLASS_TEXT
        }
    }

    fun setEditState(state: EditTextState) {
        // Comparing first avoids setText when the host echoes back the text it just received
        // through fieldHandler. Without it, that setText would fire fieldHandler again and move
        // the cursor to the start.
        if (state.text != binding.inputField.text.toString()) {
            binding.inputField.setText(state.text)
        }
        this.state = state
        // updateState runs even when the text is unchanged, so changes to the error or focus still
        // re-render.
        updateState(state.text, state.errorState)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Host-owned snapshot of the field text and the error; errorState defaults to NoError.
     */
    data class EditTextState(val text: String, val errorState: ErrorState = ErrorState.NoError)

    /**
     * Declaration order matters, because readInputType maps the XML integer to these ordinals.
     */
    enum class InputType {
        TEXT, PHONE, EMAIL
    }

    sealed interface ErrorState {
        object NoError : ErrorState
        data class Error(val description: String) : ErrorState
    }

    private companion object
}
