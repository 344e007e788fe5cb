/*
 * Server error screen of the splash flow, built on the shared backend error screen. It gets its
 * view model by finding the activity's root component, creating the splash subcomponent tied to
 * the payment graph's back stack entry, and taking that subcomponent's view model factory. The
 * same view model is also handed to the base class as its store.
 */
package com.yandex.pay.inapps.presentation.features.splashflow.servererror

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.presentation.features.splashflow.di.SplashComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.ui.error.BackendErrorFragment
import app.ui.error.BackendErrorStore
import app.di.providers.FeaturesComponent
import app.viewmodel.ViewModelSavedStateFactory

/**
 * The server error screen in the flow of the splash screen.
 */
internal class SplashServerErrorFragment : BackendErrorFragment() {

    /**
     * The lambda runs only on first access, so the fragment must be attached and payment_graph
     * must be on the back stack, or getBackStackEntry throws IllegalArgumentException.
     */
    override val viewModel: SplashServerErrorViewModel by viewModels {
        // The splash component is bound to the payment graph's back stack entry.
        val component: SplashComponent by lazyComponent(findNavController().getBackStackEntry(R.id.payment_graph)) {
            (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                .rootComponent as FeaturesComponent)
                .splashComponentFactory
                .create()
        }
        // This factory has no assisted arguments, so the when below takes the empty-args branch
        // and never passes the handle.
        val factory: IViewModelFactory<SplashServerErrorViewModel> = component.serverErrorViewModelFactory()
        // Gets the fragment's arguments and the current back stack entry's arguments, plus a
        // creator lambda that receives a SavedStateHandle.
        ViewModelSavedStateFactory(
            this,
            arguments,
            findNavController().currentBackStackEntry?.arguments,
        ) { savedStateHandle ->
            when (factory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory -> factory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory -> factory.create(savedStateHandle)
            }
        }
    }

    /**
     * The base fragment reads its store here, so it works with the same instance that viewModels
     * caches.
     */
    override val store: BackendErrorStore
        get() = viewModel
}
