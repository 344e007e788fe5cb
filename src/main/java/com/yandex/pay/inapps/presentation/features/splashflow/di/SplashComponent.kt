/*
 * Fragment-scoped Dagger subcomponent for the splash flow that hands out the view model factories
 * for the splash screen and its server error screen.
 */
package com.yandex.pay.inapps.presentation.features.splashflow.di

import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import com.yandex.pay.inapps.presentation.features.splashflow.servererror.SplashServerErrorViewModel
import com.yandex.pay.inapps.presentation.features.splashflow.splash.SplashViewModel
import dagger.Subcomponent

/**
 * Subcomponent for the splash flow screens.
 */
@Subcomponent
@FragmentScope
internal interface SplashComponent {
    fun splashViewModelFactory(): SplashViewModel.Factory

    /**
     * SplashServerErrorFragment uses this factory, building the component against the payment
     * graph's back stack entry.
     */
    fun serverErrorViewModelFactory(): SplashServerErrorViewModel.Factory

    @Subcomponent.Factory
    interface Factory : IComponentFactory<SplashComponent>
}
