package com.yandex.pay.inapps.presentation.features.paymentflow.sollavia

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.di.providers.FeaturesComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.viewmodel.ViewModelSavedStateFactory
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider
import sollavia.Confirm3dsFragment

/**
 * The 3-DS screen of the payment graph: its view model comes from the PaymentComponent kept on the
 * payment_graph back-stack entry, and it hands the web-view facade provider to the base screen.
 */
internal class PaymentConfirm3dsFragment : Confirm3dsFragment() {

    override val viewModel: PaymentConfirm3dsViewModel by viewModels(
        factoryProducer = {
            val component = findNavController().getBackStackEntry(R.id.payment_graph).lazyComponent {
                (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                    .rootComponent as FeaturesComponent).paymentComponentFactory.create()
            }.value
            val factory = component.confirm3dsFactory()
            ViewModelSavedStateFactory(this, arguments) { factory.create() }
        }
    )

    override fun createWebViewFacadeProvider(): WebViewFacadeProvider = viewModel.webViewFacadeProvider
}
