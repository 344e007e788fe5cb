/*
 * Fragment-scoped Dagger subcomponent whose only job is to hand out the factory that builds the
 * payment web view's view model.
 */
package com.yandex.pay.inapps.presentation.features.paymentwebview.di

import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import com.yandex.pay.inapps.presentation.features.paymentwebview.PaymentWebViewViewModel
import dagger.Subcomponent

/**
 * Payment Web View subcomponent.
 */
@Subcomponent
@FragmentScope
internal interface PaymentWebViewComponent {

    fun paymentWebViewViewModelFactory(): PaymentWebViewViewModel.Factory

    /**
     * Instances come from this factory, which follows the shared IComponentFactory contract.
     */
    @Subcomponent.Factory
    interface Factory : IComponentFactory<PaymentWebViewComponent>
}
