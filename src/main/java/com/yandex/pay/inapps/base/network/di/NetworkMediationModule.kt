/*
 * Wraps each of fifteen backend or request classes in its own wrapper class, making the wrappers
 * injectable. Each provider takes its input from the graph and passes it straight to the wrapper
 * constructor. None is scoped, so each injection builds a new wrapper around whatever instance the
 * graph gives for the input. Several classes share a simple name across packages, so aliased
 * imports keep their types apart.
 */
package com.yandex.pay.inapps.base.network.di

import app.backend.BackendUseCaseAdapter
import api.requests.BaseApiRequest
import api.requests.NetworkDrawableRequest
import api.requests.UserSettingsRequest
import app.backend2.BackendUseCaseWrapper
import app.usecase5.BackendUseCaseWrapperOne
import app.usecase5.BackendUseCaseWrapperThree
import app.usecase5.BackendUseCaseWrapperTwo
import payment.card2.CardPaymentUseCase
import app.contacts.ContactsUseCase
import app.converters2.BankLogosUseCase
import app.converters2.CardsUseCase
import app.usecase2.FirstBackendUseCase as FirstBackendUseCaseV2
import app.usecase2.SecondBackendUseCase as SecondBackendUseCaseV2
import dagger.Module
import dagger.Provides
import payment.request.PaymentRequestHandler as PaymentRequestHandlerV2
import app.usecase3.BackendUseCaseWrapper as BackendUseCaseWrapperV2
import app.payment.usecase.PayRequestUseCase
import app.payment.usecase.StringPayRequestUseCase
import remote.DiscountsFetcher
import app.payment2.PaymentRequestHandler
import sbp.usecase.DefaultBackendUseCase
import app.order.data.OrderSessionDataSource
import app.usecase4.PrimaryBackendUseCase
import app.usecase4.SecondaryBackendUseCase
import app.factory.trust.TrustUseCase
import usecase.FirstBackendUseCase
import usecase.SecondBackendUseCase
import split.SplitCheckUseCase
import split.SplitResendUseCase
import backend.BackendUseCaseWrapper as BackendUseCaseWrapperV3

@Module
internal interface NetworkMediationModule {

    companion object MediationProviders {
        /**
         * DiscountsFetcher must be bound elsewhere in the component, as must the input of every
         * provider here, or graph compilation fails.
         */
        @Provides
        fun provideUserMediator(
            backendUseCase: DiscountsFetcher
        ): BackendUseCaseAdapter {
            return BackendUseCaseAdapter(backendUseCase)
        }

        /**
         * Returns app.backend2.BackendUseCaseWrapper, the one class of that simple name imported
         * without an alias.
         */
        @Provides
        fun provideCardMediator(
            backendUseCase: PaymentRequestHandler
        ): BackendUseCaseWrapper {
            return BackendUseCaseWrapper(backendUseCase)
        }

        /**
         * BackendUseCaseWrapperV3 is the alias for backend.BackendUseCaseWrapper, a separate graph
         * key from the other two same-named types.
         */
        @Provides
        fun provideOrderMediator(
            backendUseCase: OrderSessionDataSource
        ): BackendUseCaseWrapperV3 {
            return BackendUseCaseWrapperV3(backendUseCase)
        }

        /**
         * Returns usecase.FirstBackendUseCase; the aliased FirstBackendUseCaseV2 from app.usecase2
         * is a separate type with its own provider below.
         */
        @Provides
        fun provideRefundMediator(
            backendUseCase: PayRequestUseCase
        ): FirstBackendUseCase {
            return FirstBackendUseCase(backendUseCase)
        }

        @Provides
        fun provideRefundStatusMediator(
            backendUseCase: StringPayRequestUseCase
        ): SecondBackendUseCase {
            return SecondBackendUseCase(backendUseCase)
        }

        /**
         * BackendUseCaseWrapperV2 aliases app.usecase3.BackendUseCaseWrapper, and its input is the
         * aliased PaymentRequestHandlerV2 from payment.request, not the
         * app.payment2.PaymentRequestHandler used above.
         */
        @Provides
        fun provideInstallmentMediator(
            backendUseCase: PaymentRequestHandlerV2
        ): BackendUseCaseWrapperV2 {
            return BackendUseCaseWrapperV2(backendUseCase)
        }

        @Provides
        fun provideTokenMediator(
            backendUseCase: SplitCheckUseCase
        ): PrimaryBackendUseCase {
            return PrimaryBackendUseCase(backendUseCase)
        }

        @Provides
        fun provideTokenStatusMediator(
            backendUseCase: SplitResendUseCase
        ): SecondaryBackendUseCase {
            return SecondaryBackendUseCase(backendUseCase)
        }

        @Provides
        fun providePaymentMediator(
            backendUseCase: TrustUseCase
        ): CardPaymentUseCase {
            return CardPaymentUseCase(backendUseCase)
        }

        @Provides
        fun provideCouponMediator(
            backendUseCase: BankLogosUseCase
        ): FirstBackendUseCaseV2 {
            return FirstBackendUseCaseV2(backendUseCase)
        }

        @Provides
        fun provideLoyaltyMediator(
            backendUseCase: ContactsUseCase
        ): DefaultBackendUseCase {
            return DefaultBackendUseCase(backendUseCase)
        }

        @Provides
        fun provideCouponStatusMediator(
            backendUseCase: CardsUseCase
        ): SecondBackendUseCaseV2 {
            return SecondBackendUseCaseV2(backendUseCase)
        }

        /**
         * This and the next two providers return the three app.usecase5 wrappers, each built
         * around a request class from api.requests.
         */
        @Provides
        fun provideCardCheckMediator(
            backendUseCase: NetworkDrawableRequest
        ): BackendUseCaseWrapperTwo {
            return BackendUseCaseWrapperTwo(backendUseCase)
        }

        @Provides
        fun provideCardBindMediator(
            backendUseCase: UserSettingsRequest
        ): BackendUseCaseWrapperOne {
            return BackendUseCaseWrapperOne(backendUseCase)
        }

        @Provides
        fun provideCardUnbindMediator(
            backendUseCase: BaseApiRequest
        ): BackendUseCaseWrapperThree {
            return BackendUseCaseWrapperThree(backendUseCase)
        }
    }
}
