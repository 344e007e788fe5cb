/*
 * Runs an anonymous new-card payment by starting a transaction and then polling its state,
 * reporting each step to the caller's collector as a TransactionState. process first calls
 * prepareTransaction, which loads the order, asks for an email if needed and starts the
 * transaction. The TransactionData it returns then drives processPolling. Every polled state is
 * emitted as it arrives, and a success state follows only after a finished state has been seen. A
 * missing order or an unusable start result ends process with an exception.
 */
package com.yandex.pay.inapps.domain.usecases.transaction.processors

import javax.inject.Inject
import app.cashback.CashbackBatchUseCase
import app.factory.viewmodel.MetricaReporter2
import v4.Order
import v4.PrepaymentRequest
import app.results.TransactionDetails
import app.results.toErrorInfo
import app.results.toPaymentError
import app.results.toTransactionState
import app.user.details.GetBillingEmailUseCase
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.network.models.transaction.PollTransactionParams
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionParams
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import factories.OrderDetailsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import merchant.MerchantInfo
import transaction.PollTransactionFlowUseCase
import transaction.TransactionUseCaseB
import util.awaitOrElse

/**
 * Only the last four constructor arguments are kept as fields; the first four go straight to the
 * TransactionProcessor base.
 */
internal class PollingTransactionProcessor @Inject constructor(
    config: BaseConfig,
    getCashbackUseCase: CashbackBatchUseCase,
    authFacade: IAuthFacade,
    getBillingEmailUseCase: GetBillingEmailUseCase,
    private val orderRepository: OrderDetailsRepository,
    private val startTransactionUseCase: TransactionUseCaseB,
    private val pollTransactionUseCase: PollTransactionFlowUseCase,
    private val metrica: MetricaReporter2
) : TransactionProcessor<PollingTransactionProcessor.EmptyProcessorData>(config, getCashbackUseCase, authFacade, getBillingEmailUseCase) {

    /**
     * Has no fields because this processor needs nothing beyond the payment string and the Plus
     * trial, so process ignores its data argument.
     */
    object EmptyProcessorData : ProcessorData

    override suspend fun process(
        flowStateCollector: FlowCollector<TransactionState>,
        paymentUrl: String,
        data: EmptyProcessorData,
        plusTrial: PaymentInteractor.PlusTrial?
    ) {
        // The order of these calls matters: polling needs the transaction id, which exists only
        // after prepareTransaction has started the transaction.
        val transactionData = prepareTransaction(flowStateCollector, paymentUrl, plusTrial)
        processPolling(flowStateCollector, transactionData)
    }

    private suspend fun prepareTransaction(
        collector: FlowCollector<TransactionState>,
        orderId: String,
        plusTrial: PaymentInteractor.PlusTrial?
    ): TransactionData {
        // The incoming string is used as the order id. If no order details arrive, error() throws
        // IllegalStateException with NULL_ORDER_DETAILS_MESSAGE, and no transaction is started.
        val orderData = orderRepository
            .getData(PrepaymentRequest(orderId, null))
            .awaitOrElse { error(NULL_ORDER_DETAILS_MESSAGE) }

        // The email state is emitted only when the order requires an email, and its returned value
        // becomes the transaction email. Otherwise the email stays null.
        val billingEmail = if (orderData.requiresEmail()) collector.emitEmailState(null) else null

        // Describes a guest payment with a new card: no OAuth token and no card id. minusTrials is
        // null when there is no Plus trial.
        val transactionParams = TransactionParams.TransactionParamsV2(
            orderId = orderData.orderId.value,
            oAuthToken = null,
            id = TransactionParams.Id.Card(null),
            browserData = defaultSettings,
            minusTrials = plusTrial?.isToggleAccepted,
            email = billingEmail,
            isPrepayment = orderData.isPrepayment,
            isNewCard = true,
            isAnonymous = true,
            paymentMethodType = MerchantInfo.CARD.name,
        )
        // A start result that is not TransactionDetails fails the cast with ClassCastException.
        val transaction = startTransactionUseCase.run(transactionParams).getOrThrow() as TransactionDetails
        return TransactionData(transaction, orderData, plusTrial)
    }

    private suspend fun processPolling(
        collector: FlowCollector<TransactionState>,
        data: TransactionData
    ) {
        // Each polled DTO is mapped and emitted in onEach before filtering, so the caller also
        // sees the finished DTO's own mapped state before the success state. An error DTO becomes
        // a payment error, is cast to TransactionState.Error and reported to metrica before it is
        // emitted.
        data.transaction
            .let { PollTransactionParams.PollParamsV2(it.transactionId, null) }
            .let(pollTransactionUseCase::poll)
            .onEach { transactionStateDto ->
                when (transactionStateDto) {
                    is TransactionStateDto.ThreeDSChallenge -> {
                        collector.emit(createChallengeState(transactionStateDto.challengeUrl, listOf()))
                    }

                    is TransactionStateDto.ErrorState -> transactionStateDto.error
                        .toPaymentError()
                        .let { error ->
                            createTransactionState(
                                error,
                                data.order,
                                null,
                                null,
                                data.plusTrial
                            ) as TransactionState.Error
                        }
                        .also { state ->
                            metrica.reportError(state.exception.toErrorInfo())
                        }
                        .let { state -> collector.emit(state) }

                    else -> collector.emit(
                        transactionStateDto.toTransactionState(
                            data.order.cart.total,
                            data.order.currency.name
                        )
                    )
                }
            }
            .let(::FilteredPollFlow)
            .firstOrNull()
            ?: return
        // Reached only once a Finished value has arrived. firstOrNull stops collecting at that
        // value, which cancels further polling. If the poll flow completes without one, the early
        // return skips the success state.
        collector.emit(
            createSuccessState(
                data.order,
                null,
                null,
                data.plusTrial
            )
        )
    }

    /**
     * Bundles what the polling stage needs from preparation, so processPolling does not reload the
     * order.
     */
    private data class TransactionData(
        val transaction: TransactionDetails,
        val order: Order,
        val plusTrial: PaymentInteractor.PlusTrial?
    )

    // Passes on only the finished transaction states of the polled flow.
    private class FilteredPollFlow(private val flow: Flow<TransactionStateDto>) :
        Flow<TransactionStateDto.Finished> {
        /**
         * Collection runs in the caller's coroutine, with every upstream value passing through
         * FilteringCollector, so cancellation by firstOrNull reaches the polled flow directly.
         */
        override suspend fun collect(collector: FlowCollector<TransactionStateDto.Finished>) {
            flow.collect(FilteringCollector(collector))
        }

        private class FilteringCollector(private val collector: FlowCollector<TransactionStateDto.Finished>) :
            FlowCollector<TransactionStateDto> {
            override suspend fun emit(value: TransactionStateDto) {
                // Values that are not finished are dropped here because onEach upstream has
                // already emitted them as states.
                if (value is TransactionStateDto.Finished) {
                    collector.emit(value)
                }
            }
        }
    }
}
