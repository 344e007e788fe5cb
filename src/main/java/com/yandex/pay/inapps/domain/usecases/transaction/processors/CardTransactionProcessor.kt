/*
 * Runs a card payment in two steps: it prepares and starts a transaction, then polls it and turns
 * each polled state into a TransactionState for the collector. Preparation picks the chosen card
 * from the user's payment methods, loads the order, asks for an email if needed, binds the session
 * to the card method and starts the transaction. Polling needs the transaction id and token from
 * preparation, so the two steps must run in that order. A success state is emitted only after a
 * Finished state arrives; if polling ends without one, nothing more is emitted.
 */
package com.yandex.pay.inapps.domain.usecases.transaction.processors

import javax.inject.Inject
import app.backend2.BackendUseCaseWrapper
import app.user.details.GetBillingEmailUseCase
import app.session.params.SessionBindingParams
import sbp.token.UserCard
import app.cashback.CashbackBatchUseCase
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.network.models.transaction.PollTransactionParams
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionParams
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import factories.OrderDetailsRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import merchant.MerchantInfo
import app.payment.methods.PaymentMethodsViewModel
import app.factory.viewmodel.MetricaReporter2
import oauth.OAuthToken
import app.results.TransactionDetails
import app.results.toErrorInfo
import app.results.toPaymentError
import app.results.toTransactionState
import transaction.PollTransactionFlowUseCase
import transaction.TransactionUseCaseB
import util.awaitOrElse
import v4.Order
import v4.PrepaymentRequest

/**
 * Обрабатывает платежи, проходящие по картам:
 * получает данные по карте из user payment methods.
 */
internal class CardTransactionProcessor @Inject constructor(
    config: BaseConfig,
    getCashbackUseCase: CashbackBatchUseCase,
    authFacade: IAuthFacade,
    getBillingEmailUseCase: GetBillingEmailUseCase,
    private val orderRepository: OrderDetailsRepository,
    private val sessionBindingUseCase: BackendUseCaseWrapper,
    private val startTransactionUseCase: TransactionUseCaseB,
    private val pollTransactionUseCase: PollTransactionFlowUseCase,
    private val metrica: MetricaReporter2,
    private val userPaymentMethodsRepository: PaymentMethodsViewModel,
) : TransactionProcessor<CardTransactionProcessor.CardProcessorData>(config, getCashbackUseCase, authFacade, getBillingEmailUseCase) {

    /**
     * Used both for session binding and, by name, as the transaction's payment method type, so the
     * two always match.
     */
    private val paymentMethodType = MerchantInfo.CARD

    override suspend fun process(
        flowStateCollector: FlowCollector<TransactionState>,
        paymentUrl: String,
        data: CardProcessorData,
        plusTrial: PaymentInteractor.PlusTrial?,
    ) {
        // Any preparation failure throws here, so polling never starts and no state is emitted for
        // the transaction itself.
        val transactionData = prepareTransactionData(flowStateCollector, paymentUrl, data, plusTrial)
        emitTransactionStates(flowStateCollector, transactionData)
    }

    private suspend fun emitTransactionStates(
        collector: FlowCollector<TransactionState>,
        transactionData: TransactionData,
    ) {
        // Polls with the id of the transaction just started and the same OAuth token used to start
        // it.
        pollTransactionUseCase.poll(
            PollTransactionParams.PollParamsV1(
                transactionId = transactionData.transaction.transactionId,
                oAuthToken = transactionData.oAuthToken
            )
        )
            .onEach {
                // Every polled state, including the final Finished one, is emitted in onEach
                // before the filter below sees it.
                when (it) {
                    is TransactionStateDto.ErrorState -> createTransactionState(
                        error = it.error.toPaymentError(),
                        it = transactionData.order,
                        paymentMethod = transactionData.userCard,
                        plusPlan = null,
                        plusTrial = transactionData.plusTrial
                    ).let { it as TransactionState.Error }.apply {
                        // Error states are reported to metrics first and then emitted, so the
                        // report goes out even if emitting fails.
                        metrica.reportError(this.exception.toErrorInfo())
                        collector.emit(this)
                    }

                    is TransactionStateDto.ThreeDSChallenge -> {
                        // A 3DS challenge only passes on its URL; no JavaScript interfaces are
                        // attached.
                        collector.emit(
                            createChallengeState(
                                challengeUrl = it.challengeUrl,
                                postMessageJavascriptInterfaces = emptyList(),
                            )
                        )
                    }

                    else -> {
                        // Other states are mapped using the order's cart total and currency name.
                        collector.emit(
                            it.toTransactionState(
                                transactionData.order.cart.total,
                                transactionData.order.currency.name
                            )
                        )
                    }
                }
            }
            .filterIsInstance<TransactionStateDto.Finished>()
            .firstOrNull() ?: return

        // Reached only after a Finished state; firstOrNull stops collecting at the first one, so
        // later polled states are ignored.
        collector.emit(
            createSuccessState(
                it = transactionData.order,
                paymentMethod = transactionData.userCard,
                plusPlan = null,
                plusTrial = transactionData.plusTrial
            )
        )
    }

    /**
     * The paymentUrl passed by process arrives here as orderId and is used as the key of the
     * PrepaymentRequest.
     */
    private suspend fun prepareTransactionData(
        collector: FlowCollector<TransactionState>,
        orderId: String,
        cardData: CardProcessorData,
        plusTrial: PaymentInteractor.PlusTrial?
    ): TransactionData {
        val oAuthToken = cardData.oAuthToken

        // A null card id means a new card: payment methods are not loaded and userCard stays null.
        // Otherwise a failed load throws IllegalStateException.
        val userCard = cardData.userCardId?.let { id ->
            val userPaymentMethods = userPaymentMethodsRepository
                .getData(oAuthToken)
                .awaitOrElse { error("CardTransactionProcessor: User payment methods load failed") }
            val paypalCard = userPaymentMethods.payCard

            // The pay card is checked before the card list. If the id matches it, the pay card is
            // used and the list is not searched.
            if (paypalCard?.id?.value == id) {
                userPaymentMethods.payCard
            } else {
                // An unknown id yields null and a metrics message; the transaction still goes
                // ahead with a null card id.
                userPaymentMethods.userCards.find { it.id.value == id }.apply {
                    if (this == null) {
                        metrica.reportMessage("CardTransactionProcessor: Not found card in list")
                    }
                }
            }
        }

        val order = orderRepository.getData(PrepaymentRequest(orderId, oAuthToken))
            .awaitOrElse { error(NULL_ORDER_DETAILS_MESSAGE) }

        // Null when the order needs no email.
        val email = if (order.requiresEmail()) collector.emitEmailState(oAuthToken) else null

        // The session is bound to the order's checkout id before the transaction starts;
        // getOrThrow stops the payment if binding fails.
        sessionBindingUseCase.execute(
            SessionBindingParams(
                checkoutOrderId = order.checkoutOrderId,
                paymentMethod = paymentMethodType,
                discountSlugList = emptyList()
            )
        ).getOrThrow()

        // isNewCard depends only on whether an id was given. An id that was not found still gives
        // isNewCard = false together with Card(null).
        val transactionParams = TransactionParams.TransactionParamsV1(
            orderId = order.orderId.value,
            oAuthToken = oAuthToken,
            id = TransactionParams.Id.Card(userCard?.id),
            browserData = defaultSettings,
            minusTrials = plusTrial?.isToggleAccepted,
            email = email,
            isPrepayment = order.isPrepayment,
            isNewCard = cardData.userCardId == null,
            isAnonymous = false,
            paymentMethodType = paymentMethodType.name,
        )

        // Throws if starting fails or if the result is not a TransactionDetails.
        val transactionDetails = startTransactionUseCase.run(transactionParams).getOrThrow() as TransactionDetails

        return TransactionData(transactionDetails, oAuthToken, userCard, order, plusTrial)
    }

    /**
     * Input for process: an optional saved card id and the token used for every backend call.
     */
    data class CardProcessorData(
        val userCardId: String?,
        val oAuthToken: OAuthToken,
    ) : TransactionProcessor.ProcessorData

    /**
     * Holds what preparation produced so that polling and the success state can use it.
     */
    private data class TransactionData(
        val transaction: TransactionDetails,
        val oAuthToken: OAuthToken,
        val userCard: UserCard?,
        val order: Order,
        val plusTrial: PaymentInteractor.PlusTrial?,
    )
}
