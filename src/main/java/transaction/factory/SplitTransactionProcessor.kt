/*
 * Emits TransactionState values into the caller's collector as each suspending step completes:
 * order load, optional email, session binding, start, then every polled state, ending with success
 * once a Finished state arrives. The steps share the loaded order, the user's token and the
 * discount slugs, and each waits for the one before. The first four constructor arguments go only
 * to the base processor.
 */
package transaction.factory

import javax.inject.Inject
import app.backend2.BackendUseCaseWrapper
import app.cashback.CashbackBatchUseCase
import app.factory.viewmodel.MetricaReporter2
import app.ids3.CardId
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
import com.yandex.pay.inapps.core.network.serializer.Serializer
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionParams
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import com.yandex.pay.inapps.domain.usecases.transaction.processors.TransactionProcessor
import factories.OrderDetailsRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import merchant.MerchantInfo
import oauth.OAuthToken
import plans.PlanChange
import transaction.PollTransactionFlowUseCase
import transaction.TransactionUseCaseB
import util.awaitOrElse
import v4.PrepaymentRequest

/**
 * The split payment's processor: the order is bound to the split method with its split discount,
 * the transaction is started by card under the chosen plan's constructor, then polled as the
 * card payment's is.
 */
internal class SplitTransactionProcessor @Inject constructor(
    config: BaseConfig,
    getCashbackUseCase: CashbackBatchUseCase,
    authFacade: IAuthFacade,
    getBillingEmailUseCase: GetBillingEmailUseCase,
    private val orderRepository: OrderDetailsRepository,
    private val sessionBindingUseCase: BackendUseCaseWrapper,
    private val startTransactionUseCase: TransactionUseCaseB,
    private val pollTransactionUseCase: PollTransactionFlowUseCase,
    private val serializer: Serializer,
    private val metrica: MetricaReporter2,
) : TransactionProcessor<SplitTransactionProcessor.SplitProcessorData>(config, getCashbackUseCase, authFacade, getBillingEmailUseCase) {

    override suspend fun process(
        flowStateCollector: FlowCollector<TransactionState>,
        paymentUrl: String,
        data: SplitProcessorData,
        plusTrial: PaymentInteractor.PlusTrial?,
    ) {
        // If awaitOrElse falls to its block, error throws an IllegalStateException with
        // NULL_ORDER_DETAILS_MESSAGE before anything is emitted.
        val order = orderRepository.getData(PrepaymentRequest(paymentUrl, data.oAuthToken))
            .awaitOrElse { error(NULL_ORDER_DETAILS_MESSAGE) }
        // For an order requiring an email, emitEmailState runs with the user's token and its
        // result goes into the start params; otherwise email is null.
        val email = if (order.requiresEmail()) flowStateCollector.emitEmailState(data.oAuthToken) else null
        // The order's split discount is shown with the split, so it is bound and sent as displayed.
        val discounts = listOfNotNull(order.discounts?.discountMethods?.splitDiscount?.slug?.value)
        // getOrThrow rethrows a binding failure, so no transaction starts unless binding
        // succeeded.
        sessionBindingUseCase.execute(SessionBindingParams(order.checkoutOrderId, MerchantInfo.SPLIT, discounts)).getOrThrow()
        // A userCardId of "c1" gives Card(CardId("c1")) with isNewCard false, while null gives
        // Card(null) with isNewCard true. A start result other than TransactionDetails throws
        // through the cast.
        val transaction = startTransactionUseCase.run(
            TransactionParams.TransactionParamsV1(
                orderId = order.orderId.value,
                oAuthToken = data.oAuthToken,
                id = TransactionParams.Id.Card(data.userCardId?.let(::CardId)),
                browserData = defaultSettings,
                minusTrials = plusTrial?.isToggleAccepted,
                email = email,
                splitConstructor = data.plan.constructorId,
                isPrepayment = order.isPrepayment,
                isNewCard = data.userCardId == null,
                isAnonymous = false,
                paymentMethodType = MerchantInfo.SPLIT.name,
                displayedDiscounts = discounts,
            )
        ).getOrThrow() as TransactionDetails

        // A Finished state passes through onEach first, so its mapped state is emitted before
        // success. firstOrNull then stops collecting, and if the flow ends without Finished,
        // process returns with no success state.
        pollTransactionUseCase.poll(PollTransactionParams.PollParamsV1(transaction.transactionId, data.oAuthToken))
            .onEach {
                // ErrorState and ThreeDSChallenge get their own states, and every other polled
                // state, Finished included, is mapped with the cart total and currency name.
                when (it) {
                    is TransactionStateDto.ErrorState -> (createTransactionState(it.error.toPaymentError(), order, null, data.plan, plusTrial) as TransactionState.Error).apply {
                        // The error is reported before it is emitted, and the cast requires
                        // createTransactionState to return an Error here.
                        metrica.reportError(exception.toErrorInfo())
                        // Emitting an error does not end polling; collection goes on until
                        // Finished arrives or the flow ends.
                        flowStateCollector.emit(this)
                    }
                    is TransactionStateDto.ThreeDSChallenge -> flowStateCollector.emit(createChallengeState(it.challengeUrl, emptyList()))
                    else -> flowStateCollector.emit(it.toTransactionState(order.cart.total, order.currency.name))
                }
            }
            .filterIsInstance<TransactionStateDto.Finished>()
            .firstOrNull() ?: return

        flowStateCollector.emit(createSuccessState(order, null, data.plan, plusTrial))
    }

    /**
     * userCardId is the raw saved-card id, null for a new card, and plan supplies the split
     * constructor id.
     */
    data class SplitProcessorData(
        val userCardId: String?,
        val oAuthToken: OAuthToken,
        val plan: PlanChange,
    ) : TransactionProcessor.ProcessorData
}
