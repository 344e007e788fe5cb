/*
 * Runs an anonymous SBP payment: process loads the order, starts a transaction, then polls its
 * state and forwards each step to the caller's FlowCollector as a TransactionState. The SBP token
 * request pauses polling until the screen returns a bank choice through a SharedEventHolder. That
 * choice is kept in cachedOrder so later error and success states can carry it as the payment
 * method. prepareTransaction clears cachedOrder before each start, so a choice from an earlier run
 * is never carried into a new one, and polling ends at the first Finished state, which yields a
 * success state.
 */
package com.yandex.pay.inapps.domain.usecases.transaction.processors

import javax.inject.Inject
import app.user.details.GetBillingEmailUseCase
import app.cashback.CashbackBatchUseCase
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.network.models.transaction.PollTransactionParams
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionParams
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import banks.DiscountModels
import events.SharedEventHolder
import factories.OrderDetailsRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import merchant.MerchantInfo
import app.factory.viewmodel.MetricaReporter2
import v4.Order
import v4.PrepaymentRequest
import app.results.TransactionDetails
import app.results.toErrorInfo
import app.results.toPaymentError
import app.results.toTransactionState
import transaction.PollTransactionFlowUseCase
import transaction.TransactionUseCaseB
import util.awaitOrElse

internal class PaymentTransactionProcessor @Inject constructor(
    config: BaseConfig,
    getCashbackUseCase: CashbackBatchUseCase,
    authFacade: IAuthFacade,
    getBillingEmailUseCase: GetBillingEmailUseCase,
    private val orderRepository: OrderDetailsRepository,
    private val startTransactionUseCase: TransactionUseCaseB,
    private val pollTransactionUseCase: PollTransactionFlowUseCase,
    private val metrica: MetricaReporter2,
) : TransactionProcessor<PaymentTransactionProcessor.DefaultProcessorData>(
    config,
    getCashbackUseCase,
    authFacade,
    getBillingEmailUseCase
) {
    /**
     * Carries no data; it only fills the processor's type parameter.
     */
    object DefaultProcessorData : TransactionProcessor.ProcessorData

    /**
     * Its name is sent as paymentMethodType when the transaction is started.
     */
    private val paymentMethod = MerchantInfo.SBP

    /**
     * Written after a suspension in emitOrderState and read from later flow callbacks, which may
     * resume on other threads, hence volatile. Null means no bank was chosen in the current run,
     * so mapToRequest is skipped and states get a null payment method.
     */
    @Volatile
    private var cachedOrder: DiscountModels? = null

    override suspend fun process(
        flowStateCollector: FlowCollector<TransactionState>,
        paymentUrl: String,
        data: DefaultProcessorData,
        plusTrial: PaymentInteractor.PlusTrial?
    ) = with(flowStateCollector) {
        // Preparation must finish first, because polling needs the transaction id and the order it
        // returns.
        val transactionData = prepareTransaction(paymentUrl, plusTrial)
        processTransaction(transactionData)
    }

    /**
     * If the await falls back, error throws an IllegalStateException, so a missing order aborts
     * process before any transaction starts.
     */
    private suspend fun loadOrder(orderId: String) =
        orderRepository.getData(PrepaymentRequest(orderId, null))
            .awaitOrElse { error(NULL_ORDER_DETAILS_MESSAGE) }

    /**
     * Emits a state for each polled DTO; if polling completes without a Finished DTO, the method
     * returns without emitting a success state.
     */
    private suspend fun FlowCollector<TransactionState>.processTransaction(transactionData: TransactionData) {
        val screenState = SharedEventHolder()
        // Intermediate states are forwarded to the collector until the transaction finishes.
        val transaction =
            pollTransactionUseCase.poll(
                PollTransactionParams.PollParamsV2(
                    transactionData.transaction.transactionId,
                    null,
                )
            ).onEach { dto ->
                when (dto) {
                    is TransactionStateDto.NewSbpTokenRequest -> {
                        emitOrderState(screenState, dto)
                    }

                    is TransactionStateDto.ThreeDSChallenge -> {
                        emit(createChallengeState(dto.challengeUrl, listOf()))
                    }

                    is TransactionStateDto.ErrorState -> {
                        val ex = dto.error.toPaymentError()
                        // The result is cast to Error, so any other state type returned here
                        // throws ClassCastException.
                        val state = createTransactionState(
                            error = ex,
                            it = transactionData.order,
                            paymentMethod = cachedOrder?.mapToRequest(),
                            plusPlan = null,
                            plusTrial = transactionData.plusTrial,
                        ) as TransactionState.Error
                        // The error is emitted before it is reported, and polling is not stopped
                        // here; collection only ends at a Finished DTO or when the flow completes.
                        emit(state)
                        metrica.reportError(state.exception.toErrorInfo())
                    }

                    else -> {
                        // Other DTOs are converted with the order's cart total and currency name,
                        // so amounts in these states match the loaded order.
                        emit(
                            dto.toTransactionState(
                                transactionData.order.cart.total,
                                transactionData.order.currency.name
                            )
                        )
                    }
                }
            }.filterIsInstance<TransactionStateDto.Finished>()
                .firstOrNull() ?: return

        emit(
            createSuccessState(
                it = transactionData.order,
                paymentMethod = cachedOrder?.mapToRequest(),
                plusPlan = null,
                plusTrial = transactionData.plusTrial
            )
        )
    }

    private suspend fun FlowCollector<TransactionState>.prepareTransaction(
        orderId: String,
        plusTrial: PaymentInteractor.PlusTrial?
    ): TransactionData {
        val order = loadOrder(orderId)
        // The email step runs only when the order requires it; otherwise null is sent as the
        // email.
        val checkEmail = if (order.requiresEmail()) emitEmailState(null) else null

        // Reset before starting so a bank choice from a previous run is not reused.
        cachedOrder = null

        // Started as anonymous with no OAuth token and an Sbp id without a value. getOrThrow
        // rethrows a failed start, and the cast throws if the result is not TransactionDetails.
        val transaction = startTransactionUseCase.run(
            TransactionParams.TransactionParamsV2(
                orderId = order.orderId.value,
                oAuthToken = null,
                id = TransactionParams.Id.Sbp(null),
                browserData = defaultSettings,
                email = checkEmail,
                isPrepayment = order.isPrepayment,
                isAnonymous = true,
                paymentMethodType = paymentMethod.name,
            )
        ).getOrThrow() as TransactionDetails
        return TransactionData(transaction, order, plusTrial)
    }

    // The SBP token is requested once; afterwards the screen answers through the event holder.
    private suspend fun FlowCollector<TransactionState>.emitOrderState(
        screenState: SharedEventHolder,
        dto: TransactionStateDto.NewSbpTokenRequest
    ) {
        if (cachedOrder == null) {
            emit(
                TransactionState.NewSbpTokenRequest(
                    qrUrl = dto.qrUrl,
                    trustPurchaseToken = dto.trustPurchaseToken,
                    bankSelectionBridge = screenState
                )
            )
            // Suspends, and with it the polling collection, until the screen posts its first
            // value; a value that is not DiscountModels throws ClassCastException.
            cachedOrder = screenState.sharedFlow.first() as DiscountModels
            emit(createDefaultState())
        } else {
            // Repeated token requests skip the QR state and only emit the default state.
            emit(createDefaultState())
        }
    }

    /**
     * Bundles what polling needs: the started transaction for its id, the order for amounts and
     * states, and the trial for the final states.
     */
    private data class TransactionData(
        val transaction: TransactionDetails,
        val order: Order,
        val plusTrial: PaymentInteractor.PlusTrial?
    )
}
