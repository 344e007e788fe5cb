/*
 * A fragment-scoped Dagger subcomponent whose only job is to hand out the SplitErrorViewModel
 * factory, created through the shared component-factory interface.
 */
package com.yandex.pay.inapps.base.presentation.features.error.split.di

import com.yandex.pay.inapps.base.presentation.features.error.split.SplitErrorViewModel
import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import dagger.Subcomponent

@FragmentScope
@Subcomponent
internal interface ErrorComponent {

    @Subcomponent.Factory
    interface Factory : IComponentFactory<ErrorComponent>

    fun viewModelFactory(): SplitErrorViewModel.Factory
}
