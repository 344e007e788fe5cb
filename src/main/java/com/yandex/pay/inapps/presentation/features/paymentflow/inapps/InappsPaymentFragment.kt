/*
 * Hosts the in-app payment screen as an MVI fragment: the view model it gets from the payment
 * graph's shared component pushes InappsPaymentState into renderState and one-shot
 * InappsPaymentSideEffect values into handleSideEffect. Clicks, carousel selections, bottom-sheet
 * bank picks and billing-email fragment results are all forwarded to that view model rather than
 * handled here. renderState turns annotated license text into clickable legal links and shows
 * either the plain pay button or the slider, depending on whether offer agreement is required.
 * Side effects start or close the global payment launcher, or scroll the carousel back to its
 * start.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.yandex.pay.inapps.R
import app.binding.MainScreenBinding
import com.yandex.pay.inapps.base.presentation.features.payment.billingcontacts.BillingEmailResult
import com.yandex.pay.inapps.base.presentation.features.payment.sbp.SelectedBankIdResult
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.di.providers.FeaturesComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.fragment.binding.viewBinding
import app.legal.LegalLink
import app.navigation.bottomsheet2.setBottomSheetResultListener
import app.paymentflow.requireGlobalPaymentLauncher
import app.viewmodel.ViewModelSavedStateFactory
import colors.ColorIds
import layouts.LayoutIds
import mvi.ui.MviFragment
import payment.state.InappsPaymentState
import view.animation.ViewAnimationProperty
import view.animation.animateProperty

/**
 * Both overrides below do their own work first and then call super, so base-class behaviour runs
 * after the bindings are updated.
 */
internal class InappsPaymentFragment :
    MviFragment<InappsPaymentState, InappsPaymentSideEffect>(LayoutIds.inappsPayment) {

    private val binding by viewBinding(MainScreenBinding::bind)
    /**
     * Holds the carousel click collection; it runs in the view lifecycle scope, so it stops when
     * the view is destroyed.
     */
    private var itemClickJob: Job? = null

    // The factory comes from the payment component kept on the payment graph back stack entry.
    override val viewModel: InappsPaymentViewModel by viewModels {
        // Runs lazily on first viewModel access, so the fragment must already be attached to a
        // NavController whose back stack contains payment_graph.
        val factory = findNavController().getBackStackEntry(R.id.payment_graph).lazyComponent {
            (FragmentComponentFinder.findComponent(
                IActivityComponentHost::class.java,
                this@InappsPaymentFragment,
            ).rootComponent as FeaturesComponent).paymentComponentFactory.create()
        }.value.inappsPaymentFactory()
        // The saved-state factory receives both the fragment arguments and the current back stack
        // entry's arguments, and builds a fresh view model from the shared component's factory.
        ViewModelSavedStateFactory(
            this,
            arguments,
            findNavController().currentBackStackEntry?.arguments,
        ) { factory.create() }
    }

    /**
     * Returning false tells the base fragment not to apply the top inset; the spacer view's insets
     * listener handles that space instead.
     */
    override val useTopInset: Boolean
        get() = false

    private fun subscribeBottomSheetResults() {
        // Only SelectedBankIdResult is forwarded; any other bottom-sheet result type falls through
        // the when and is ignored.
        setBottomSheetResultListener {
            when (it) {
                is SelectedBankIdResult -> viewModel.onBankSelected(it)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun subscribeBillingEmailResults() {
        // On API 33 and above the type-safe getParcelable overload is used; older releases need
        // the deprecated untyped call, hence the suppression.
        setFragmentResultListener("add_billing_contact_fragment_result") { _, bundle ->
            val result =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable("BILLING_EMAIL", BillingEmailResult::class.java)
                } else {
                    bundle.getParcelable<BillingEmailResult>("BILLING_EMAIL")
                }
            // result is null when the bundle has no parcelable under that key, and the view model
            // receives it as is.
            viewModel.onBillingEmailResult(result)
        }
    }

    private fun onBackClick(view: View) {
        viewModel.onClose()
    }

    private fun onPayClick(view: View) {
        viewModel.openCart()
    }

    private fun onSliderPayClick(view: View) {
        viewModel.launchPayment()
    }

    /**
     * The avatar and the login card both start authorization with the same source tag, so the view
     * model cannot tell them apart.
     */
    private fun onAvatarClick(view: View) {
        viewModel.startAuthorization(
            source = "InappsPaymentFragment",
        )
    }

    private fun onLoginButtonClick(view: View) {
        viewModel.startAuthorization(
            source = "InappsPaymentFragment",
        )
    }

    private fun applyBottomInset(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The spacer is resized to the top system-bar inset, measured even while the bars are
        // hidden, and the insets are returned unconsumed.
        val topInset = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars()).top

        val lp = v.layoutParams
        lp.height = topInset
        v.layoutParams = lp
        return insets
    }

    /**
     * Disabling fades from full alpha to 0.6 and blocks clicks; enabling does the reverse. This
     * runs on every render, even when the flag has not changed.
     */
    private fun setEnabledWithAlpha(view: View, isEnabled: Boolean) {
        if (isEnabled) {
            view.animateProperty(ViewAnimationProperty.AlphaProperty(0.6f, 1f))
            view.isClickable = true
        } else {
            view.animateProperty(ViewAnimationProperty.AlphaProperty(1f, 0.6f))
            view.isClickable = false
        }
    }

    /**
     * Each Annotation span from the string resource is copied as a LegalLinkSpan over the same
     * range. For example, an annotation covering characters 10 to 25 becomes a clickable span from
     * 10 to 25. Exclusive flags keep the link from growing when text is inserted at its edges.
     */
    private fun createLegalSpannable(
        legalText: CharSequence,
        isAgreementWithOfferRequired: Boolean
    ): CharSequence {
        val source = SpannedString(legalText)
        val target = SpannableString(source)
        val annotations = source.getSpans(0, source.length, Annotation::class.java)

        annotations?.forEach { annotation ->
            target.setSpan(
                LegalLinkSpan(annotation, this, isAgreementWithOfferRequired),
                source.getSpanStart(annotation),
                source.getSpanEnd(annotation),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return target
    }

    /**
     * Receives the fragment explicitly and reaches the view model through it.
     */
    inner class LegalLinkSpan(
        private val annotation: Annotation,
        private val fragment: InappsPaymentFragment,
        private val isAgreementWithOfferRequired: Boolean,
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            val key = annotation.value
            val legalLink = LegalLink.fromKey(key)
            // The click is forwarded only when the annotation value maps to a known LegalLink. The
            // view model is told whether offer agreement is required, not which link was tapped.
            if (legalLink != null) {
                fragment.viewModel.openLegalLink(isAgreementWithOfferRequired)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // Overriding without calling super skips ClickableSpan's default link colouring, so
            // links keep the surrounding text colour and are only underlined.
            ds.isUnderlineText = true
        }
    }

    override fun renderState(state: InappsPaymentState) {
        // The spannable is rebuilt on every state. The LinkMovementMethod is what lets taps reach
        // the ClickableSpans.
        binding.priceText.text =
            createLegalSpannable(state.licenseText, state.isAgreementWithOfferRequired)
        binding.priceText.movementMethod = LinkMovementMethod.getInstance()
        // Exactly one pay control is visible, and only that one receives payButtonState.
        binding.mainButton.isVisible = !state.isAgreementWithOfferRequired
        binding.sliderButton.isVisible = state.isAgreementWithOfferRequired
        if (state.isAgreementWithOfferRequired) {
            binding.sliderButton.state = state.payButtonState
        } else {
            binding.mainButton.state = state.payButtonState
        }
        binding.titleText.text = state.titleAmount
        setEnabledWithAlpha(binding.titleText, state.isTitleAmountEnabled)
        setEnabledWithAlpha(binding.hostIconView, state.isLogoAppEnabled)

        binding.linearContainer.isVisible = state.isContainerCartVisible
        setEnabledWithAlpha(binding.linearContainer, state.isContainerCartEnabled)
        setEnabledWithAlpha(binding.priceText, state.isLicenseTextEnabled)
        // Alpha alone leaves links tappable, so the text view is also disabled here.
        binding.priceText.isEnabled = state.isLicenseTextEnabled

        // The tooltip is shown only on the transition to visible, so repeated states don't restart
        // its animation.
        if (state.isLoginPopupVisible && binding.tooltipView.isVisible.not()) {
            binding.tooltipView.showAnimated()
        } else if (!state.isLoginPopupVisible) {
            binding.tooltipView.hideIfAllowed()
        }


        binding.avatarView.isVisible = state.isUserAvatarVisible
        binding.subtitleText.text = state.containerCartText
        state.userAvatarStateView?.let { binding.avatarView.setState(it) }
        binding.carouselView.render(state.userPaymentMethodsCarouselState)
        // The login card and the avatar are mutually exclusive: the card shows whenever the avatar
        // is hidden.
        binding.cardView.isVisible = !state.isUserAvatarVisible

        super.renderState(state)
    }

    override fun handleSideEffect(sideEffect: InappsPaymentSideEffect) {
        // NoOp closes the global launcher, while Ui.UiNoOp only scrolls the carousel to its first
        // item.
        if (sideEffect is InappsPaymentSideEffect.LaunchPaymentFlow) {
            requireGlobalPaymentLauncher().launchPayment(sideEffect.method, sideEffect.paymentUrl)
        } else if (sideEffect == InappsPaymentSideEffect.NoOp) {
            requireGlobalPaymentLauncher().close()
        } else if (sideEffect == InappsPaymentSideEffect.Ui.UiNoOp) {
            binding.carouselView.requestScrollToStart()
        }
        super.handleSideEffect(sideEffect)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.backButton.setOnClickListener {
            onBackClick(it)
        }

        // Any touch on the root first tries to fade out the tooltip; when fadeOut returns true,
        // the view model is asked whether to show the popup hint again.
        binding.root.setInterceptTouchListener {
            when {
                binding.tooltipView.fadeOut() -> {
                    viewModel.checkAndShowPopupHint()
                }

                else -> Unit
            }
        }

        // If the app icon cannot be loaded, both logo views keep their layout defaults.
        val drawable = loadAppIcon()
        if (drawable != null) {
            binding.gradientView.loadLogo(drawable)
            binding.hostIconView.setLogo(drawable)
        }

        binding.linearContainer.setOnClickListener { onPayClick(it) }
        binding.mainButton.setOnClickListener { onSliderPayClick(it) }
        // Finishing the slide and tapping mainButton lead to the same launchPayment call.
        binding.sliderButton.setOnFinishSlideListener {
            viewModel.launchPayment()
        }
        binding.avatarView.setOnClickListener { onAvatarClick(it) }
        binding.cardView.setOnClickListener { onLoginButtonClick(it) }

        itemClickJob = viewLifecycleOwner.lifecycleScope.launch {
            binding.carouselView.itemClickSignal.collect { item ->
                viewModel.onCarouselItemSelected(item)
            }
        }

        // The spacer's height follows the system-bar insets whenever they are dispatched.
        ViewCompat.setOnApplyWindowInsetsListener(binding.spacerView) { v, insets ->
            applyBottomInset(v, insets)
        }
        subscribeBottomSheetResults()
        subscribeBillingEmailResults()

        // The tooltip is anchored to the login card, the view that starts authorization.
        binding.tooltipView.setAnchor(binding.cardView)
    }

    /**
     * Any failure while reading the host app's icon is caught and turned into null.
     */
    private fun loadAppIcon(): Drawable? {
        val context = requireContext()
        return try {
            context.packageManager.getApplicationIcon(context.packageName)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * The colour passed in is ignored and ColorIds.statusBar is always used; only the text
     * darkness is kept from the caller.
     */
    override fun applyStatusBar(statusBarColor: Int, isDarkText: Boolean) {
        super.applyStatusBar(
            ColorIds.statusBar,
            isDarkText,
        )
    }

    companion object
}
