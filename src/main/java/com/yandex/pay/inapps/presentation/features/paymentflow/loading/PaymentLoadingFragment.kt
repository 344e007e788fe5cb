package com.yandex.pay.inapps.presentation.features.paymentflow.loading

import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.fragment.findNavController
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent
import app.di2.FragmentComponentFinder
import di.lazyComponent
import app.di.providers.FeaturesComponent
import ui.loading.LoadingFragment
import ui.loading.LoadingViewModel
import app.viewmodel.ViewModelSavedStateFactory

/**
 * Fragment for showing the payment loading screen
 */
class PaymentLoadingFragment : LoadingFragment() {

    /**
     * The factory producer runs on the first access to viewModelDelegate.value, not at
     * construction. The component is tied to the payment_graph back-stack entry, and
     * getBackStackEntry throws if that graph is not on the back stack.
     */
    private val viewModelDelegate = viewModels<PaymentLoadingViewModel>(
        factoryProducer = {
            val componentOnDemand =
                findNavController().getBackStackEntry(R.id.payment_graph)
                    .lazyComponent {
                        ((FragmentComponentFinder.findComponent(
                            IActivityComponentHost::class.java,
                            this@PaymentLoadingFragment
                        ) as IActivityComponentHost)
                            .rootComponent as FeaturesComponent).paymentComponentFactory.create()
                    }

            val factory: IViewModelFactory =
                (componentOnDemand.value as PaymentComponent).paymentLoadingFactory
            ViewModelSavedStateFactory(
                this@PaymentLoadingFragment,
                arguments,
                findNavController().currentBackStackEntry?.arguments
            ) { savedStateHandle: SavedStateHandle ->
                // The factory either builds the view model without arguments or from the saved state
                when (factory) {
                    is IViewModelFactory.IEmptyArgsViewModelFactory -> factory.create()
                    is IViewModelFactory.ISavedStateHandleViewModelFactory -> factory.create(savedStateHandle)
                }
            }
        }
    )

    /**
     * The store and the view model are the same PaymentLoadingViewModel instance.
     */
    override fun getStore(): LoadingViewModel = getViewModel()

    /**
     * The first call creates the view model through findNavController, so it must run only after
     * the fragment is attached to a NavHost.
     */
    override fun getViewModel(): PaymentLoadingViewModel = viewModelDelegate.value
}
