package com.yandex.pay.inapps.presentation.features.paymentflow.loading

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.di.providers.FeaturesComponent
import ui.loading.LoadingFragment
import ui.loading.LoadingViewModel
import app.viewmodel.ViewModelSavedStateFactory

/**
 * Fragment for showing the payment loading screen
 */
internal class PaymentLoadingFragment : LoadingFragment() {

    /**
     * The factory producer runs on the first access to viewModelDelegate.value, not at
     * construction. The component is tied to the payment_graph back-stack entry, and
     * getBackStackEntry throws if that graph is not on the back stack.
     */
    override val viewModel: PaymentLoadingViewModel by viewModels(
        factoryProducer = {
            // The component is tied to the payment_graph back-stack entry, and getBackStackEntry
            // throws if that graph is not on the back stack.
            val component = findNavController().getBackStackEntry(R.id.payment_graph).lazyComponent {
                (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                    .rootComponent as FeaturesComponent).paymentComponentFactory.create()
            }.value
            val factory = component.paymentLoadingFactory()
            ViewModelSavedStateFactory(this, arguments) { factory.create() }
        }
    )

    /**
     * The store and the view model are the same PaymentLoadingViewModel instance.
     */
    override val store: LoadingViewModel
        get() = viewModel
}
