/*
 * Carries out the payment web view screen for its view model. The view model's state only toggles
 * the progress indicator. Each side effect maps to one action. LoadTargetUrl sets up the web view
 * facade once, then reports the bare payment URL to the view model and loads the URL with
 * parameters. OpenExternalUrl hands a link to another app and reports back if none can open it.
 * ReloadPage reloads the facade's current URL. The facade is kept from the first load until the
 * view is destroyed.
 */
package com.yandex.pay.inapps.presentation.features.paymentwebview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.di.providers.FeaturesComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory
import bindings.PaymentWebViewBinding
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.feature.webview.api.WebViewFacade
import mvi.ui.MviFragment

/**
 * The payment page in a web view (route yandex-pay://pay/PaymentWebView): the view model prepares
 * the page's link and this screen loads it into the facade, opens outside links and reloads.
 */
internal class PaymentWebViewFragment :
    MviFragment<PaymentWebViewState, PaymentWebViewSideEffect>(R.layout.ypay_fragment_payment_web_view) {

    private val binding by viewBinding(PaymentWebViewBinding::bind)

    /**
     * Set by the first LoadTargetUrl and cleared in onDestroyView; while it is null, ReloadPage
     * does nothing.
     */
    private var webViewFacade: WebViewFacade? = null

    /**
     * The component is looked up through the activity's component host, and its root must be a
     * FeaturesComponent or the cast throws; each view model the factory makes comes from the
     * component's payment web view factory.
     */
    override val viewModel: PaymentWebViewViewModel by viewModels(
        factoryProducer = {
            val component = lazyComponent {
                (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                    .rootComponent as FeaturesComponent).paymentWebViewComponentFactory.create()
            }.value
            val factory = component.paymentWebViewViewModelFactory()
            ViewModelSavedStateFactory(this, arguments) { factory.create() }
        }
    )

    override fun renderState(state: PaymentWebViewState) {
        // The progress shows in both Loading and Initializing and hides only in Content.
        binding.progress.isVisible = state != PaymentWebViewState.Content
    }

    override fun handleSideEffect(sideEffect: PaymentWebViewSideEffect) {
        when (sideEffect) {
            is PaymentWebViewSideEffect.LoadTargetUrl -> loadPage(sideEffect)
            is PaymentWebViewSideEffect.OpenExternalUrl -> openExternalUrl(sideEffect.url)
            // Reload reuses whatever URL the facade reports now, so nothing happens before the
            // first load or when the facade has no URL.
            PaymentWebViewSideEffect.ReloadPage -> webViewFacade?.let { facade ->
                facade.url?.let { facade.loadUrl(it, emptyMap(), emptyList()) }
            }
        }
    }

    private fun loadPage(effect: PaymentWebViewSideEffect.LoadTargetUrl) {
        val facade = effect.webViewFacade
        // Only the first LoadTargetUrl initializes the facade and adds its view; later ones skip
        // setup and just load the new URL, so the view is never added twice.
        if (webViewFacade == null) {
            // The page's messages have no parser in the tree, so no interface is registered.
            facade.init(requireContext(), emptyList())
            binding.webViewRoot.addView(facade.view)
            webViewFacade = facade
        }
        // The view model gets the URL without parameters, while the facade loads the one with
        // them.
        viewModel.loadPaymentMetaInfo(effect.paymentUrl)
        facade.loadUrl(effect.paymentUrlWithParameters, emptyMap(), emptyList())
    }

    private fun openExternalUrl(url: String) {
        try {
            // When no installed app handles the URL, startActivity throws
            // ActivityNotFoundException, which is passed back to the view model instead of
            // crashing.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            viewModel.onOpenFailed(url)
        }
    }

    override fun onDestroyView() {
        // The view model is told first; nulling the field afterwards makes the next view's first
        // load initialize and attach a facade again.
        viewModel.onDestroyed()
        webViewFacade?.destroy()
        webViewFacade = null
        super.onDestroyView()
    }
}
