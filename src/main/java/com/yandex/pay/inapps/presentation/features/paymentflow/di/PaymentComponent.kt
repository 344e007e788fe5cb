/*
 * Dagger subcomponent that supplies view model factories for the payment flow screens. Callers
 * create it through its Factory, then ask it for the factory of the screen they build. Each method
 * returns a factory, not a view model, so the view models themselves come from those factories.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.di

import com.yandex.pay.inapps.core.di.components.abstrations.IComponentFactory
import com.yandex.pay.inapps.core.di.scopes.FragmentScope
import com.yandex.pay.inapps.presentation.features.paymentflow.bankselection.BankSelectionViewModel
import com.yandex.pay.inapps.presentation.features.paymentflow.billingemail.AddBillingEmailViewModel
import com.yandex.pay.inapps.presentation.features.paymentflow.sollavia.PaymentConfirm3dsViewModel
import com.yandex.pay.inapps.presentation.features.paymentflow.inapps.InappsPaymentViewModel
import com.yandex.pay.inapps.presentation.features.paymentflow.loading.PaymentLoadingViewModel
import com.yandex.pay.inapps.presentation.features.paymentflow.newcard.NewCardChallengeViewModel
import com.yandex.pay.inapps.presentation.features.paymentflow.result.fail.PaymentResultFailViewModel
import com.yandex.pay.inapps.presentation.features.paymentflow.result.success.PaymentResultSuccessViewModel
import com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.TfaCodeChallengeViewModel
import dagger.Subcomponent

/**
 * Bindings with this scope are shared for the lifetime of one component instance, so each new
 * component gets its own set.
 */
@FragmentScope
@Subcomponent
internal interface PaymentComponent {

    /**
     * Dagger uses this interface to create the subcomponent; its creation method is inherited from
     * IComponentFactory.
     */
    @Subcomponent.Factory
    interface Factory : IComponentFactory<PaymentComponent>

    fun successResultFactory(): PaymentResultSuccessViewModel.Factory

    fun failResultFactory(): PaymentResultFailViewModel.Factory

    fun inappsPaymentFactory(): InappsPaymentViewModel.Factory

    fun billingEmailFactory(): AddBillingEmailViewModel.Factory

    fun newCardChallengeFactory(): NewCardChallengeViewModel.Factory

    fun confirm3dsFactory(): PaymentConfirm3dsViewModel.Factory

    fun paymentLoadingFactory(): PaymentLoadingViewModel.Factory

    fun tfaCodeChallengeFactory(): TfaCodeChallengeViewModel.Factory

    fun bankSelectionFactory(): BankSelectionViewModel.Factory

}
