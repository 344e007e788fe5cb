/*
 * Runs the code-entry screen of the payment flow in MVI style. Listeners bound in onViewCreated
 * send user actions (typed text, retry tap, back and main button) to the view model. renderState
 * compares each new CodeChallengeState with the last one drawn and redraws only the parts that
 * changed: the code input, the retry area, the subtitle and the main button. Side effects either
 * clear the input or finish the global payment launcher. When the error shake animation ends, the
 * view model is told to await resend availability.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.fragment.findNavController

import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import bindings.CodeChallengeBinding
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent
import com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.contract.CodeChallengeSideEffect
import com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.contract.RetryState

import challenge.CodeChallengeState
import challenge.CodeInputState
import challenge.MainButtonState
import colors.ColorIds
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import ui.keyboard.KeyboardUtils
import mvi.ui.MviFragment
import app.paymentflow.requireGlobalPaymentLauncher
import app.di.providers.FeaturesComponent
import strings.PluralResources
import app.resourceids.StringIds
import ui.utils.setVisibleState
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal class TfaCodeChallengeFragment :
    MviFragment<CodeChallengeState, CodeChallengeSideEffect>(R.layout.ypay_fragment_tfa_code_challenge) {

    /**
     * Built with CodeChallengeBinding::bind over the layout passed to MviFragment. Every bind and
     * render method reaches the views through it.
     */
    private val binding by viewBinding(CodeChallengeBinding::bind)

    // The payment component lives on the back stack entry of the payment graph.
    override val viewModel: TfaCodeChallengeViewModel by viewModels {
        // The lambda builds the PaymentComponent from the activity host's root component. The cast
        // to FeaturesComponent throws ClassCastException if the root is another type.
        val component: PaymentComponent by lazyComponent(
            findNavController().getBackStackEntry(R.id.payment_graph)
        ) {
            (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                .rootComponent as FeaturesComponent)
                .paymentComponentFactory
                .create()
        }
        val factory: IViewModelFactory<*> = component.tfaCodeChallengeFactory()
        // Receives the fragment arguments and the current back stack entry's arguments, which can
        // be null. The when picks the create call that fits the factory kind, so an empty-args
        // factory never sees the SavedStateHandle.
        ViewModelSavedStateFactory(
            this,
            arguments,
            findNavController().currentBackStackEntry?.arguments
        ) { savedStateHandle: SavedStateHandle ->
            when (factory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
            }
        }
    }

    /**
     * Holds the state last drawn by renderState. It is null until the first render, which makes
     * that first call draw every part.
     */
    private var lastState: CodeChallengeState? = null

    private fun bindBackButton() {
        binding.backButton.setOnClickListener { v: View? ->
            viewModel.goBack()
        }
    }

    private fun setupCodeInput() {
        with(binding) {
            shimmerCodeInput.setShimmer(createShimmer())
            codeInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Each edit submits the whole current text. Typing a four-digit code therefore
                    // sends four submissions with growing prefixes, and clearCodeInput's clear
                    // also lands here, submitting an empty string.
                    s?.let { viewModel.submitCode(it.toString()) }
                }
            })
        }
    }

    private fun bindMainButton() {
        binding.mainButton.setOnClickListener {
            // The main button calls goBack, the same action as the back button.
            viewModel.goBack()
        }
    }

    private fun bindRetryView() {
        with(binding) {
            // A tap resubmits the saved code. renderRetry sets isClickable for each retry state
            // and sets it true only in Ready.
            retryView.setOnClickListener { viewModel.submitSavedCode() }
            shimmerRetryView.setShimmer(createShimmer())
        }
    }

    /**
     * Runs once per view creation. setupCodeInput and bindRetryView call createShimmer, which
     * resolves theme colors, so they need a context.
     */
    private fun bindListeners() {
        bindBackButton()
        bindRetryView()
        setupCodeInput()
        bindMainButton()
    }

    private fun renderCodeInput(codeInputState: CodeInputState) {
        with(binding) {
            when (codeInputState) {
                CodeInputState.NORMAL -> {
                    hideShimmer(shimmerCodeInput)
                    // Restores the focusability that the other states remove, then takes focus and
                    // opens the keyboard so the user can type right away.
                    codeInput.isFocusable = true
                    codeInput.isFocusableInTouchMode = true
                    codeInput.isCursorVisible = true
                    codeInput.requestFocus()
                    KeyboardUtils.showKeyboard(codeInput)
                    codeInput.setTextColor(resolveColor(ColorIds.failureMessage))
                }
                CodeInputState.LOADING -> {
                    // Closes the keyboard and blocks focus so nothing can be typed while the
                    // shimmer runs over the input.
                    KeyboardUtils.hideKeyboard(codeInput)
                    codeInput.clearFocus()
                    codeInput.isCursorVisible = false
                    codeInput.isFocusable = false
                    shimmerCodeInput.startShimmer()
                    shimmerCodeInput.setVisibleState(true)
                }
                CodeInputState.ERROR -> {
                    hideShimmer(shimmerCodeInput)
                    KeyboardUtils.hideKeyboard(codeInput)
                    codeInput.clearFocus()
                    codeInput.isCursorVisible = false
                    codeInput.isFocusable = false
                    codeInput.setTextColor(resolveColor(ColorIds.addCardTitle))
                    // startAnimation makes this shake the view's current animation, so the
                    // listener attached on the next line belongs to it. When the shake ends, the
                    // listener calls awaitResendAvailability.
                    codeInput.startAnimation(createShakeAnimation())
                    codeInput.animation.setAnimationListener(createShakeListener())
                }
                CodeInputState.SUCCESS -> {
                    hideShimmer(shimmerCodeInput)
                    KeyboardUtils.hideKeyboard(codeInput)
                    codeInput.clearFocus()
                    codeInput.isCursorVisible = false
                    codeInput.isFocusable = false
                    codeInput.setTextColor(resolveColor(ColorIds.successMessage))
                }

                else -> {}
            }
        }
    }

    private fun renderMainButton(mainButtonState: MainButtonState) {
        with(binding) {
            when (mainButtonState) {
                MainButtonState.HIDDEN -> {
                    mainButton.isVisible = false
                }
                MainButtonState.RETURN -> {
                    mainButton.isVisible = true
                }
                else -> {}
            }
        }
    }

    /**
     * Each retry state sets its own text, color, clickability and visibility of the text and icon.
     * Only Ready shows the icon and accepts taps.
     */
    private fun renderRetry(retryState: RetryState) = with(binding) {
        when (retryState) {
            is RetryState.Idle -> {
                hideShimmer(shimmerRetryView)
                retryText.setVisibleState(false)
                retryIcon.setVisibleState(false)
            }

            is RetryState.Cooldown -> {
                hideShimmer(shimmerRetryView)
                // seconds serves as both the plural quantity and the format argument. For example,
                // 5 picks the plural form for 5 and also puts 5 into the text.
                retryText.text = resources.getQuantityString(PluralResources.cooldown, retryState.seconds, retryState.seconds)
                retryText.setTextColor(resolveColor(ColorIds.pinHint))
                retryView.isClickable = false
                retryText.setVisibleState(true)
                retryIcon.setVisibleState(false)
            }

            is RetryState.Ready -> {
                hideShimmer(shimmerRetryView)
                retryText.text = getString(StringIds.retryReadyLabel)
                retryText.setTextColor(resolveColor(ColorIds.failureMessage))
                retryView.isClickable = true
                retryText.setVisibleState(true)
                retryIcon.setVisibleState(true)
            }

            is RetryState.Sending -> {
                hideShimmer(shimmerRetryView)
                retryText.text = getString(StringIds.retrySendingLabel)
                retryText.setTextColor(resolveColor(ColorIds.addCardTitle))
                retryView.isClickable = false
                retryText.setVisibleState(true)
                retryIcon.setVisibleState(false)
            }

            is RetryState.Failed -> {
                hideShimmer(shimmerRetryView)
                retryText.text = getString(StringIds.retryFailedLabel)
                retryText.setTextColor(resolveColor(ColorIds.failureMessage))
                retryView.isClickable = false
                retryText.setVisibleState(true)
                retryIcon.setVisibleState(false)
            }

            is RetryState.Exhausted -> {
                // Only disables taps and starts the shimmer. The retry text and icon stay as the
                // previous state left them.
                retryView.isClickable = false
                shimmerRetryView.startShimmer()
                shimmerRetryView.setVisibleState(true)
            }

            else -> {}
        }
    }

    private fun renderUserNumber(userNumber: String?) {
        // A null or blank number, for example "  ", selects the generic subtitle. Any other value
        // is put into the codeSentToNumber text.
        binding.subtitle.text = if (userNumber?.isNotBlank() == true) {
            getString(
                StringIds.codeSentToNumber,
                userNumber
            )
        } else {
            getString(StringIds.codeSentGeneric)
        }
    }

    private fun resolveColor(colorId: Int): Int {
        // Resolves the color against the fragment's theme. When the fragment has no context, the
        // theme passed is null.
        return resources.getColor(colorId, context?.theme)
    }

    private fun clearCodeInput() {
        // Clearing the text fires the TextWatcher, so this also calls submitCode with an empty
        // string.
        binding.codeInput.text.clear()
    }

    // Horizontal shake shown on a wrong code.
    private fun createShakeAnimation(): Animation {
        // Moves the view along X only. CycleInterpolator(3f) gives three swings between -10 and
        // +10 px within the 300 ms, about 100 ms each.
        return TranslateAnimation(0f, 10f, 0f, 0f).apply {
            duration = 300
            interpolator = CycleInterpolator(3f)
        }
    }

    private fun createShakeListener(): Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                viewModel.awaitResendAvailability()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        }
    }

    private fun createShimmer(): Shimmer {
        // A base alpha of 0 makes the base invisible, so only the highlight color sweeps across,
        // once per 1000 ms with no tilt. Dropoff 1f widens the highlight band.
        return Shimmer.ColorHighlightBuilder()
            .setTilt(0f)
            .setDuration(1000)
            .setBaseColor(resolveColor(ColorIds.privacyText))
            .setBaseAlpha(0f)
            .setDropoff(1f)
            .setHighlightColor(resolveColor(ColorIds.emailHint))
            .build()
    }

    private fun hideShimmer(shimmerFrameLayout: ShimmerFrameLayout) {
        // Hides the layout and stops its animation. Each render branch except Exhausted calls this
        // first, so the retry shimmer shows only in that state.
        shimmerFrameLayout.setVisibleState(false)
        shimmerFrameLayout.stopShimmer()
    }

    // Renders everything on the first state, afterwards only the parts that changed.
    override fun renderState(state: CodeChallengeState) {
        super.renderState(state)
        if (lastState == null) {
            renderCodeInput(state.codeInputState)
            renderRetry(state.retryState)
            renderUserNumber(state.userNumber)
            renderMainButton(state.mainButtonState)
        } else {
            // The property is copied into a local val so the comparisons below read one consistent
            // value. Each check uses equals, so a new state equal to the old one in a part skips
            // redrawing that part.
            val lastState = lastState
            if (state.codeInputState != lastState?.codeInputState) {
                renderCodeInput(state.codeInputState)
            }

            if (state.retryState != lastState?.retryState) {
                renderRetry(state.retryState)
            }

            if (state.userNumber != lastState?.userNumber) {
                renderUserNumber(state.userNumber)
            }
            if (state.mainButtonState != lastState?.mainButtonState) {
                renderMainButton(state.mainButtonState)
            }

        }
        // Stored after drawing, so the next call compares against what is now on screen.
        lastState = state
    }

    override fun handleSideEffect(sideEffect: CodeChallengeSideEffect) {
        super.handleSideEffect(sideEffect)
        // Dismiss only clears the typed code. ShowError finishes the whole payment launcher and
        // does not show a message on this screen.
        if (sideEffect is CodeChallengeSideEffect.Dismiss) {
            clearCodeInput()
        }  else if (sideEffect is CodeChallengeSideEffect.ShowError) {
            requireGlobalPaymentLauncher()
                .finish()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound after super.onViewCreated, once for each new view.
        bindListeners()
    }

    companion object
}
