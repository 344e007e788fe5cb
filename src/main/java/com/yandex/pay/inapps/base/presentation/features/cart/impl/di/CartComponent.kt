/*
 * Dagger subcomponent scoped to a fragment and built through its Factory; its one exposed product
 * is the cart view model factory that CartFragment uses to create CartViewModel.
 */
package com.yandex.pay.inapps.base.presentation.features.cart.impl.di

import com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation.CartViewModel
import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import dagger.Subcomponent

@FragmentScope
@Subcomponent
internal interface CartComponent {
    fun viewModelFactory(): CartViewModel.Factory

    @Subcomponent.Factory
    interface Factory : IComponentFactory<CartComponent>
}
