/*
 * Dagger subcomponent in fragment scope whose sole job is to hand out the onboarding view model
 * factory, created through the shared IComponentFactory contract.
 */
package com.yandex.pay.inapps.presentation.features.onboarding.di

import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import com.yandex.pay.inapps.presentation.features.onboarding.LoginOnBoardingViewModel
import dagger.Subcomponent

@FragmentScope
@Subcomponent
internal interface LoginOnBoardingComponent {

    fun viewModelFactory(): LoginOnBoardingViewModel.Factory

    @Subcomponent.Factory
    interface Factory: IComponentFactory<LoginOnBoardingComponent>
}
