/*
 * Shows the new-card entry screen and connects its card number, expiry and CVV fields, save-card
 * checkbox and buttons to NewCardChallengeViewModel. Input flows one way: text watchers, editor
 * actions, and focus and touch listeners pass each change to the view model. The view model sends
 * NewCardChallengeState back into renderState and one-off NewCardChallengeSideEffect values into
 * handleSideEffect. The view model is built from a PaymentComponent kept on the payment graph's
 * back stack entry, so that graph must be on the navigation back stack when it is first created.
 * All listeners are attached in onViewCreated, once the binding's views exist.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.newcard

import app.di.providers.FeaturesComponent
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.findNavController
import challenge.NewCardChallengeState
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.base.presentation.views.cardbinding.CardInputViewV2
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import bindings.NewCardBinding
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.paymentflow.requireGlobalPaymentLauncher
import mvi.ui.MviFragment
import strings.CoreStrings
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal class NewCardChallengeFragment
    : MviFragment<NewCardChallengeState, NewCardChallengeSideEffect>(R.layout.ypay_fragment_new_card_challenge) {

    private val binding: NewCardBinding by viewBinding(NewCardBinding::bind)

    // The creation path depends on the kind of IViewModelFactory the component returns:
    // argument-less factories ignore the SavedStateHandle, and handle-based factories receive it.
    override val viewModel: NewCardChallengeViewModel by viewModels(
        factoryProducer = {
            val navGraphId = R.id.payment_graph
            // The payment component lives as long as the payment graph's back stack entry
            val paymentComponent: PaymentComponent by lazyComponent<PaymentComponent>(
                findNavController().getBackStackEntry(navGraphId)
            ) {
                (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this@NewCardChallengeFragment)
                    .rootComponent as FeaturesComponent)
                    .paymentComponentFactory.create()
            }

            val factory: IViewModelFactory<*> = paymentComponent.newCardChallengeFactory()
            ViewModelSavedStateFactory(this, arguments, findNavController().currentBackStackEntry?.arguments) { savedStateHandle ->
                val model: ViewModel = when (factory) {
                    is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                    is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
                }
                model
            }
        }
    )

    // Redraws the whole form from one state value; the save-card checkbox and its label share the
    // isCardBindingAvailable visibility, and here isFormEnabled is applied only to the checkbox.
    override fun renderState(state: NewCardChallengeState) = with(binding) {
        cardInput.renderState(state.cardInput)
        // The error text comes from the same card input state, so it matches what cardInput has
        // just rendered.
        showInputErrors(state.cardInput)
        continueButton.state = state.button
        saveCardCheckBox.apply {
            visibility = if (state.isCardBindingAvailable) View.VISIBLE else View.GONE
        }
        saveCardText.visibility = if (state.isCardBindingAvailable) View.VISIBLE else View.GONE
        saveCardCheckBox.setChecked(state.isCardBindChecked)
        saveCardCheckBox.isEnabled = state.isFormEnabled
    }

    override fun handleSideEffect(sideEffect: NewCardChallengeSideEffect) {
        when (sideEffect) {
            is NewCardChallengeSideEffect.Back -> {
                // Back closes the whole payment launcher rather than popping only this screen.
                requireGlobalPaymentLauncher().close()
            }
            is NewCardChallengeSideEffect.HideKeyboard -> {
                requireActivity().currentFocus?.clearFocus()
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                // Uses this fragment's window token while its view exists; flag 0 adds no extra
                // hide conditions.
                imm?.hideSoftInputFromWindow(view?.windowToken ?: View(requireActivity()).windowToken, 0)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.backButton.setOnClickListener { viewModel.goBack() }
        // Returning true consumes IME_ACTION_NEXT, so focus stays on the card number while the
        // number is invalid; other actions, or a valid number, go on to default handling.
        binding.cardInput.cardNumberInput.binding.firstInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (!viewModel.isCardNumberValid()) {
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        binding.cardInput.cardNumberInput.binding.firstInput.addTextChangedListener(object : TextWatcher {
            // Last accepted formatted number; it starts empty, so a rejected first entry leaves
            // the field blank.
            private var lastText = ""
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) { }
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) { }
            override fun afterTextChanged(editable: Editable) {
                val formatted = viewModel.formatCardNumber(editable.toString())
                // A null result rejects the edit: the field is reset to the last accepted text,
                // and the view model is given that text again.
                if (formatted == null) {
                    // Filters are removed so that no input filter cuts or alters the replacement
                    // text.
                    editable.filters = emptyArray()
                    editable.replace(0, editable.length, lastText)
                    viewModel.onCardNumberChanged(lastText)
                } else if (formatted != lastText) {
                    lastText = formatted
                    editable.filters = emptyArray()
                    editable.replace(0, editable.length, lastText)
                    viewModel.onCardNumberChanged(lastText)
                }
            }
        })
        binding.cardInput.cardExpirationDateInput.binding.inputField.addTextChangedListener(object : TextWatcher {
            // Tracks whether the latest edit added characters. Typing one digit gives before 0,
            // count 1 and sets true; a backspace gives before 1, count 0 and sets false. A
            // same-length replacement also counts as deleting.
            private var isInserting = false
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) { }
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                isInserting = count > before
            }
            override fun afterTextChanged(editable: Editable) {
                // The Editable goes to formatExpiryDate before the text is read, so any change it
                // makes is what onDateChanged receives.
                viewModel.formatExpiryDate(editable, isDeleting = !isInserting)
                viewModel.onDateChanged(editable.toString())
            }
        })
        // Done on the CVV keyboard submits the form like the continue button and consumes the
        // action, so the editor's default Done handling does not run.
        binding.cardInput.cardCvvInput.binding.inputField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                viewModel.onFormChanged()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        binding.cardInput.cardCvvInput.binding.inputField.addTextChangedListener(object : TextWatcher {
            // Filters out repeated CVV updates: the view model is called only when the text
            // differs from the last value sent, starting from empty.
            private var lastText: String = ""
            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) { }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) { }

            override fun afterTextChanged(text: Editable) {
                val newText = text.toString()
                if (lastText != newText) {
                    viewModel.onCvvChanged(newText)
                    lastText = newText
                }
            }
        })
        // Only focus gains on the CVV and expiry fields are reported to the view model; focus
        // losses are not.
        binding.cardInput.cardCvvInput.binding.inputField.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                viewModel.focusCvv()
            }
        }
        binding.cardInput.cardExpirationDateInput.binding.inputField.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                viewModel.focusExpiration()
            }
        }
        // Card number focus is reported on touch down anywhere on the input; returning false
        // leaves the touch to the view's normal handling.
        binding.cardInput.cardNumberInput.binding.root.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                viewModel.focusCardNumber()
            }
            return@setOnTouchListener false
        }
        binding.continueButton.setOnClickListener { viewModel.onFormChanged() }
        // A click only toggles the flag in the view model; renderState then sets the checked state
        // from the new state.
        binding.saveCardCheckBox.setOnClickListener { v ->
            viewModel.toggleCardBind()
        }
    }

    private fun hideError() {
        binding.apply {
            errorText.visibility = View.GONE
        }
    }

    // Takes resolved message text, not a resource id, and shows it directly.
    private fun showError(
        stringId: String,
    ) {
        binding.apply {
            errorText.text = stringId
            errorText.visibility = View.VISIBLE
        }
    }

    // Shows at most one message, checking card number, then expiry date, then CVV; when all three
    // are valid, the error is hidden.
    private fun showInputErrors(checkoutCardInputViewState: CardInputViewV2.State) {
        if (!checkoutCardInputViewState.numberInputState.isValid) {
            showError(getString(CoreStrings.ypay_wrong_card_number_try_again))
        } else if (!checkoutCardInputViewState.dateInputState.isValid) {
            // A fully entered date that still fails validation gets the expired-date message; a
            // partly entered one gets the wrong-date message.
            if (checkoutCardInputViewState.dateInputState.completelyEntered) {
                showError(getString(CoreStrings.ypay_expired_date))
            } else {
                showError(getString(CoreStrings.ypay_wrong_expiration_date))
            }
        } else if (!checkoutCardInputViewState.cvvInputState.isValid) {
            showError(getString(CoreStrings.ypay_wrong_cvv_try_again))
        } else {
            hideError()
        }
    }

}
