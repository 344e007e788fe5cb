/*
 * Dagger subcomponent, scoped to a fragment, that exposes the factory for CashbackViewModel;
 * parents build it through the nested Factory, which adds nothing to IComponentFactory.
 */
package com.yandex.pay.inapps.base.presentation.features.cashbackinfo.di

import com.yandex.pay.inapps.base.presentation.features.cashbackinfo.CashbackViewModel
import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import dagger.Subcomponent

@FragmentScope
@Subcomponent
internal interface CashbackComponent {

    fun viewModelFactory(): CashbackViewModel.Factory

    @Subcomponent.Factory
    interface Factory : IComponentFactory<CashbackComponent>
}
