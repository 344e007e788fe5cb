/*
 * A composite card-entry view that holds the card number, expiration and CVV inputs in a
 * ConstraintLayout and swaps between a collapsed and an expanded constraint set. renderState is
 * the single entry point: it stores the state and locks or unlocks the inputs. For an enabled
 * state it then collapses or expands the details by focused element, moves focus, switches the
 * number field between its plain and masked edit texts, and pushes text and validity into each
 * child. showDetails and hideDetails share the detailsCollapsed flag, so repeated renders with the
 * same kind of focus do not re-apply constraints or re-animate.
 */
package com.yandex.pay.inapps.base.presentation.views.cardbinding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cardnumber.CardNumberMode
import app.binding.CardInputBinding
import res.R
import ui.utils.animateBoundsChange
import ui.utils.hide
import ui.utils.setEnabledState
import ui.utils.show

internal class CardInputViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Inflated with attachToRoot set to true, so the inflated children are added to this
     * ConstraintLayout.
     */
    private val binding = CardInputBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Both constraint sets are loaded from XML once, at construction; showDetails and hideDetails
     * only switch between them.
     */
    private val collapsedConstraints = ConstraintSet().apply {
        load(context, R.xml.card_input_collapsed)
    }
    private val expandedConstraints = ConstraintSet().apply {
        load(context, R.xml.card_input_expanded)
    }
    /**
     * Read from the platform config_longAnimTime integer resource and widened to Long for
     * animateBoundsChange.
     */
    private val animationDuration = resources
        .getInteger(android.R.integer.config_longAnimTime)
        .toLong()

    /**
     * An immutable snapshot that the caller builds and passes to renderState; layout, focus and
     * field content are all derived from it.
     */
    data class State(
        val focusedElement: FocusedElement,
        val numberInputState: NumberInputState,
        val dateInputState: DateInputState,
        val cvvInputState: CvvInputState,
        val isNfcAvailable: Boolean,
        val isEnabled: Boolean,
    ) {

        // Details groups the two focus targets that need the expanded layout.
        sealed interface FocusedElement {

            object CardNumberFocus : FocusedElement

            sealed interface Details : FocusedElement {

                object ExpirationFocus : Details

                object CvvFocus : Details
            }
        }

        // cardNetworkImage is a drawable resource id; when it is null, renderState leaves the
        // current icon in place.
        data class NumberInputState(
            val cardNumber: String,
            val cardNumberMasked: String,
            val isValid: Boolean,
            val cardNetworkImage: Int?,
        )

        data class DateInputState(
            val date: String,
            val isValid: Boolean,
            val completelyEntered: Boolean,
        )

        data class CvvInputState(
            val cvv: String,
            val isValid: Boolean,
        )

        companion object {

            /**
             * Empty fields are all marked valid so that no error shows at start; focus is on the
             * card number and the view is enabled.
             */
            fun initial(): State = State(
                focusedElement = FocusedElement.CardNumberFocus,
                numberInputState = NumberInputState(
                    cardNumber = "",
                    cardNumberMasked = "",
                    isValid = true,
                    cardNetworkImage = null,
                ),
                dateInputState = DateInputState(
                    date = "",
                    isValid = true,
                    completelyEntered = false,
                ),
                cvvInputState = CvvInputState(
                    cvv = "",
                    isValid = true,
                ),
                isNfcAvailable = false,
                isEnabled = true,
            )
        }
    }

    @Volatile
    private var state: State = State.initial()
    /**
     * Starts true, so a first render with CardNumberFocus returns early from hideDetails, while a
     * first Details focus expands the layout.
     */
    private var detailsCollapsed = true
    private var detailsVisible = false

    val cardNumberInput: CardNumberInput = binding.cardNumberInput
    val cardExpirationDateInput: ExpirationDateInput = binding.expirationInput
    val cardCvvInput: CvvInput = binding.cvvInput

    init {
        // The icon starts hidden; after that, only hideDetails makes it visible, and only when
        // detailsVisible is true.
        binding.icon.visibility = GONE
    }

    /**
     * The guard means that going from ExpirationFocus to CvvFocus applies and animates the
     * expanded constraints only once.
     */
    private fun showDetails() {
        if (!detailsCollapsed) {
            return
        }
        detailsCollapsed = false

        expandedConstraints.applyTo(binding.root)
        binding.icon.visibility = GONE
        binding.root.animateBoundsChange(animationDuration)
    }

    /**
     * Mirrors showDetails: it acts only when the details are expanded, then collapses them and
     * decides the icon visibility.
     */
    private fun hideDetails() {
        if (detailsCollapsed) {
            return
        }
        detailsCollapsed = true

        collapsedConstraints.applyTo(binding.root)
        binding.icon.visibility = if (detailsVisible) VISIBLE else GONE
        binding.root.animateBoundsChange(animationDuration)
    }

    /**
     * REGULAR shows firstInput and hides secondInput, MASKED does the reverse, and any other mode
     * leaves both as they are.
     */
    private fun setCardNumberMode(mode: CardNumberMode) {
        when (mode) {
            CardNumberMode.REGULAR -> {
                cardNumberInput.binding.firstInput.show()
                cardNumberInput.binding.secondInput.hide()
            }

            CardNumberMode.MASKED -> {
                cardNumberInput.binding.firstInput.hide()
                cardNumberInput.binding.secondInput.show()
            }

            else -> Unit
        }
    }

    /**
     * The same flag goes to the container and to all three inputs.
     */
    private fun setLocked(isLocked: Boolean) {
        binding.container.setEnabledState(isLocked)
        cardNumberInput.setLocked(isLocked)
        cardCvvInput.setLocked(isLocked)
        cardExpirationDateInput.setLocked(isLocked)
    }

    /**
     * The lock is checked first, so a disabled state returns early and keeps the focus, layout and
     * field content from the previous render.
     */
    fun renderState(state: State) {
        this.state = state
        if (!state.isEnabled) {
            setLocked(true)
            return
        } else {
            setLocked(false)
        }

        // For example, moving from CardNumberFocus to CvvFocus expands the details, focuses the
        // CVV field and shows the masked number.
        when (state.focusedElement) {
            State.FocusedElement.CardNumberFocus -> {
                hideDetails()

                cardNumberInput.focusAndShowKeyboard()
                setCardNumberMode(CardNumberMode.REGULAR)
            }

            State.FocusedElement.Details.ExpirationFocus -> {
                showDetails()

                cardExpirationDateInput.requestInputFocus()
                setCardNumberMode(CardNumberMode.MASKED)
            }

            State.FocusedElement.Details.CvvFocus -> {
                showDetails()

                cardCvvInput.requestInputFocus()
                setCardNumberMode(CardNumberMode.MASKED)
            }
        }

        cardNumberInput.apply {
            // The setter writes into secondInput, while moveCursorToEnd places the cursor after
            // the last character of firstInput.
            textFieldValueMasked = state.numberInputState.cardNumberMasked
            moveCursorToEnd()
            state.numberInputState.cardNetworkImage?.apply { setCardNetworkIcon(this) }
            // An invalid number calls validateInput, which leaves the title in the error color;
            // its Boolean result is not used here.
            if (state.numberInputState.isValid) {
                setErrorColor()
            } else {
                validateInput()
            }
        }
        // Date and CVV follow the same pattern: set the text, then clear the error when the field
        // is valid, or call validate when it is not.
        cardExpirationDateInput.apply {
            setTextIfNew(state.dateInputState.date)
            if (state.dateInputState.isValid) {
                clearError()
            } else {
                validate()
            }
        }
        cardCvvInput.apply {
            setTextIfNew(state.cvvInputState.cvv)
            if (state.cvvInputState.isValid) {
                clearError()
            } else {
                validate()
            }
        }
    }

    /**
     * Forwards the security code type to the CVV input unchanged.
     */
    internal fun setSecurityCodeType(securityCodeType: Int) {
        cardCvvInput.setSecurityCodeType(securityCodeType)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
