/*
 * Fragment-scoped Dagger subcomponent that exposes SplitInfoViewModel.Factory; SplitInfoFragment
 * builds it through RootComponent.splitInfoComponentFactory and keeps it on the splitInfoNavGraph
 * back stack entry.
 */
package com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.di

import com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.presentation.SplitInfoViewModel
import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import dagger.Subcomponent

@FragmentScope
@Subcomponent
internal interface SplitInfoComponent {
    val viewModelFactory: SplitInfoViewModel.Factory

    @Subcomponent.Factory
    interface Factory : IComponentFactory<SplitInfoComponent>
}
