/*
 * Supplies the session graph's transaction use cases: each provider wraps one repository in its
 * use case, and PaymentInteractor requests resolve to PaymentInteractorImpl. No provider here
 * carries a scope, so every injection gets a new object.
 */
package com.yandex.pay.inapps.di.session

import app.payment.data.AddCardRepository
import app.payment.data.MobilePaymentRepository
import app.payment.data.PollTransactionRepository
import app.payment.data.TransactionRepository
import app.transaction.flow.PaymentInteractorImpl
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import transaction.PollTransactionFlowUseCase
import transaction.TransactionUseCaseA
import transaction.TransactionUseCaseB
import transaction.TransactionUseCaseC
import dagger.Module
import dagger.Provides

/**
 * @suppress
 * Dagger module for session dependencies.
 */
@Module
internal interface ProcessingModule {

    companion object ProcessingProviders {

        @Provides
        @JvmStatic
        fun createBackendProcessor(
            backendUseCase: MobilePaymentRepository,
        ): TransactionUseCaseA = TransactionUseCaseA(backendUseCase)

        /**
         * Binds the interface to the implementation Dagger builds by its own constructor, so
         * injecting PaymentInteractor yields a PaymentInteractorImpl.
         */
        @Provides
        @JvmStatic
        fun providePaymentInteractor(
            paymentInteractorUrlFlow: PaymentInteractorImpl,
        ): PaymentInteractor = paymentInteractorUrlFlow

        @Provides
        @JvmStatic
        fun createProcessorD(
            backendUseCase: AddCardRepository,
        ): TransactionUseCaseC = TransactionUseCaseC(backendUseCase)

        /**
         * The polling use case gets the poll repository; it is unscoped, so separate injection
         * points never share one instance.
         */
        @Provides
        @JvmStatic
        fun createProcessorB(
            backendUseCase: PollTransactionRepository,
        ): PollTransactionFlowUseCase = PollTransactionFlowUseCase(backendUseCase)

        @Provides
        @JvmStatic
        fun createProcessorC(
            backendUseCase: TransactionRepository,
        ): TransactionUseCaseB = TransactionUseCaseB(backendUseCase)
    }
}
