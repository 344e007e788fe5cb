/*
 * Runs a full SBP payment: it loads the order, asks for an email if the order needs one, binds the
 * checkout session to SBP, resolves an optional saved SBP token, starts the transaction, then
 * polls it and relays each step to the caller's collector. process runs resolveTransaction to
 * completion before processTransaction, passing everything it needs through TransactionData. The
 * sbpSession field is shared state. resolveTransaction clears it, emitSbpState fills it once the
 * user picks a bank, and the success and error states read it to report the payment method.
 */
package com.yandex.pay.inapps.domain.usecases.transaction.processors

import javax.inject.Inject
import app.backend2.BackendUseCaseWrapper
import app.cashback.CashbackBatchUseCase
import app.factory.viewmodel.MetricaReporter2
import app.payment.methods.PaymentMethodsViewModel
import app.results.TransactionDetails
import app.results.toErrorInfo
import app.results.toPaymentError
import app.results.toTransactionState
import app.session.params.SessionBindingParams
import app.user.details.GetBillingEmailUseCase
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.network.models.transaction.PollTransactionParams
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionParams
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import events.SharedEventHolder
import factories.OrderDetailsRepository
import merchant.MerchantInfo
import banks.DiscountModels
import oauth.OAuthToken
import transaction.PollTransactionFlowUseCase
import transaction.TransactionUseCaseB
import util.awaitOrElse
import v4.Order
import v4.PrepaymentRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach

/**
 * The first four constructor parameters are handed to the base TransactionProcessor, and the rest
 * are kept for this processor's own steps.
 */
internal class SbpFullPaymentTransactionProcessor @Inject constructor(
    baseConfig: BaseConfig,
    getCashbackUseCase: CashbackBatchUseCase,
    authFacade: IAuthFacade,
    getBillingEmailUseCase: GetBillingEmailUseCase,
    private val orderRepository: OrderDetailsRepository,
    private val sessionBindingUseCase: BackendUseCaseWrapper,
    private val startTransactionUseCase: TransactionUseCaseB,
    private val pollTransactionUseCase: PollTransactionFlowUseCase,
    private val metrica: MetricaReporter2,
    private val userPaymentMethodsRepository: PaymentMethodsViewModel,
) : TransactionProcessor<SbpFullPaymentTransactionProcessor.SbpTokenData>(
    baseConfig,
    getCashbackUseCase,
    authFacade,
    getBillingEmailUseCase,
) {

    @Volatile
    private var sbpSession: DiscountModels? = null

    /**
     * The same value is used for session binding and, by name, as paymentMethodType in the
     * transaction parameters.
     */
    private val paymentMethod = MerchantInfo.SBP

    override suspend fun process(
        flowStateCollector: FlowCollector<TransactionState>,
        paymentUrl: String,
        data: SbpTokenData,
        plusTrial: PaymentInteractor.PlusTrial?,
    ) {
        // Any exception from resolving the order, binding or starting propagates from here, and in
        // that case polling never starts.
        val transactionData = resolveTransaction(flowStateCollector, paymentUrl, data, plusTrial)
        processTransaction(flowStateCollector, transactionData)
    }

    private suspend fun processTransaction(
        collector: FlowCollector<TransactionState>,
        data: TransactionData,
    ) {
        // A single holder is shared by every NewSbpTokenRequest in this poll, so the QR state and
        // the bank selection await use the same bridge.
        val eventHolder = SharedEventHolder()
        // Intermediate states are emitted as they come; nothing more is emitted if polling ends without a finished state.
        pollTransactionUseCase.poll(
            PollTransactionParams.PollParamsV1(
                transactionId = data.transaction.transactionId,
                oAuthToken = data.oAuthToken,
            ),
        ).onEach { state ->
            when (state) {
                is TransactionStateDto.NewSbpTokenRequest -> emitSbpState(collector, eventHolder, state)
                is TransactionStateDto.ThreeDSChallenge -> {
                    // The challenge state is built from the URL alone, with an empty list as the
                    // second argument.
                    collector.emit(createChallengeState(state.challengeUrl, emptyList()))
                }
                // The when branches are checked in order, so this branch matches every non-error
                // state not caught above, Finished included. Finished is therefore emitted in
                // converted form, using the cart total and currency, before filterIsInstance sees
                // it.
                !is TransactionStateDto.ErrorState -> {
                    collector.emit(
                        state.toTransactionState(
                            data.order.cart.total,
                            data.order.currency.name,
                        ),
                    )
                }
                is TransactionStateDto.ErrorState -> {
                    // The error is built with the same order, chosen bank and trial as the success
                    // state, so both outcomes carry the same context.
                    val paymentError = state.error.toPaymentError()
                    val error = createTransactionState(
                        error = paymentError,
                        it = data.order,
                        paymentMethod = sbpSession?.mapToRequest(),
                        plusPlan = null,
                        plusTrial = data.plusTrial,
                    ) as TransactionState.Error
                    collector.emit(error)
                    // Reporting happens after the emit, so the collector sees the error first.
                    metrica.reportError(error.exception.toErrorInfo())
                }
            }
        }.filterIsInstance<TransactionStateDto.Finished>().firstOrNull() ?: return

        // This line is reached only after a Finished state arrives. firstOrNull stops collecting
        // at that point, which also ends polling.
        collector.emit(
            createSuccessState(
                it = data.order,
                paymentMethod = sbpSession?.mapToRequest(),
                plusPlan = null,
                plusTrial = data.plusTrial,
            ),
        )
    }

    /**
     * The orderId parameter receives the payment URL from process. Failures surface as exceptions,
     * either IllegalStateException from error() or whatever getOrThrow rethrows.
     */
    private suspend fun resolveTransaction(
        collector: FlowCollector<TransactionState>,
        orderId: String,
        data: SbpTokenData,
        plusTrial: PaymentInteractor.PlusTrial?,
    ): TransactionData {
        val oAuthToken = data.oAuthToken
        val order = orderRepository.getData(PrepaymentRequest(orderId, oAuthToken))
            .awaitOrElse {
                error(NULL_ORDER_DETAILS_MESSAGE)
            }
        // When the order needs an email, the result of the email prompt becomes the transaction's
        // email argument. Otherwise that argument is null.
        val eventHolder = if (order.requiresEmail()) {
            collector.emitEmailState(oAuthToken)
        } else {
            null
        }
        // Clearing the field before binding keeps a bank chosen in an earlier run from being
        // reused. The next token request will show the QR again.
        sbpSession = null
        sessionBindingUseCase.run(
            SessionBindingParams(
                checkoutOrderId = order.checkoutOrderId,
                paymentMethod = paymentMethod,
                discountSlugList = emptyList(),
            ),
        ).getOrThrow()

        // A null token id skips loading payment methods, and Id.Sbp is then built with null. A
        // non-null id that matches no entry in userSbpTokens throws.
        val userSbpToken = data.userSbpTokenId?.let { userSbpTokenId ->
            userPaymentMethodsRepository.getData(oAuthToken)
                .awaitOrElse {
                    error("SbpFullPaymentTransactionProcessor: User payment methods load failed")
                }
                .userSbpTokens
                .find { it.id.value == userSbpTokenId }
                ?: error("SbpFullPaymentTransactionProcessor: User token not found in list")
        }

        val params = TransactionParams.TransactionParamsV1(
            orderId = order.orderId.value,
            oAuthToken = oAuthToken,
            id = TransactionParams.Id.Sbp(userSbpToken?.id?.value),
            browserData = defaultSettings,
            minusTrials = plusTrial?.isToggleAccepted,
            email = eventHolder,
            isPrepayment = order.isPrepayment,
            isAnonymous = false,
            paymentMethodType = paymentMethod.name,
        )

        return TransactionData(
            transaction = startTransactionUseCase.run(params).getOrThrow() as TransactionDetails,
            oAuthToken = oAuthToken,
            order = order,
            plusTrial = plusTrial,
        )
    }

    /**
     * On the first token request, this emits the QR state and suspends inside onEach, pausing
     * polling until the bridge delivers the chosen bank. Later requests in the same run only emit
     * the default state.
     */
    private suspend fun emitSbpState(
        collector: FlowCollector<TransactionState>,
        eventHolder: SharedEventHolder,
        state: TransactionStateDto.NewSbpTokenRequest,
    ) {
        if (sbpSession != null) {
            collector.emit(createDefaultState())
        } else {
            collector.emit(
                TransactionState.NewSbpTokenRequest(
                    qrUrl = state.qrUrl,
                    trustPurchaseToken = state.trustPurchaseToken,
                    bankSelectionBridge = eventHolder,
                ),
            )
            // Only the first value from the shared flow is taken, and the field is set before the
            // default state is emitted.
            sbpSession = eventHolder.sharedFlow.first() as DiscountModels
            collector.emit(createDefaultState())
        }
    }

    /**
     * Carries the started transaction and its context from resolveTransaction to
     * processTransaction.
     */
    private data class TransactionData(
        val transaction: TransactionDetails,
        val oAuthToken: OAuthToken,
        val order: Order,
        val plusTrial: PaymentInteractor.PlusTrial?,
    )

    /**
     * The caller's input to process. A null userSbpTokenId means paying without a saved SBP token.
     */
    data class SbpTokenData(
        val userSbpTokenId: String?,
        val oAuthToken: OAuthToken,
    ) : ProcessorData
}
