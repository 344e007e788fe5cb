/*
 * Supplies the splash screen's view model, typed to PreloadingResult through the base fragment. A
 * splash DI component is obtained from the hosting activity's root component, and its view model
 * factory is wrapped in a saved-state factory. All of this runs inside the viewModels producer, so
 * lookup happens only on first access.
 */
package com.yandex.pay.inapps.presentation.features.splashflow.splash

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.presentation.features.splashflow.di.SplashComponent
import com.yandex.pay.inapps.presentation.features.splashflow.splash.model.PreloadingResult
import app.di.providers.FeaturesComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.viewmodel.ViewModelSavedStateFactory
import splash.SplashFragment as BaseSplashFragment

internal class SplashFragment : BaseSplashFragment<PreloadingResult>() {
    /**
     * The producer runs on first access to viewModel. findNavController throws if no NavController
     * is reachable, so access must wait until the fragment is inside a navigation host.
     */
    override val viewModel: SplashViewModel by viewModels {
        val splashComponent: SplashComponent by lazyComponent(this) {
            (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this).rootComponent as FeaturesComponent)
                .splashComponentFactory
                .create()
        }
        val viewModelFactory: IViewModelFactory<SplashViewModel> = splashComponent.splashViewModelFactory()
        // Receives both the fragment arguments and the current back-stack entry's arguments. The
        // latter are null when there is no current entry.
        ViewModelSavedStateFactory(
            this,
            arguments,
            findNavController().currentBackStackEntry?.arguments,
        ) { savedStateHandle ->
            // A factory either ignores the saved state or builds the view model from it
            when (viewModelFactory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory -> viewModelFactory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory -> viewModelFactory.create(savedStateHandle)
            }
        }
    }
}
