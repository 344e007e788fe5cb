/*
 * Drives a payment flow by watching the payment interactor's transaction state and turning each
 * state into navigation, stored results and analytics. Construction launches a collector on
 * viewModelScope. pay hands the chosen method to the interactor, and the states it emits come back
 * through TransactionCollector. Errors either restart the payment or open a failure screen, and
 * success or failure is written to the result repository before routing. Every destination comes
 * from the PaymentFeature entry of the destinations map.
 */
package app.paymentflow

import restart.RestartPaymentHandler
import analytics.PaymentSignal
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavOptions
import app.factory.viewmodel.MetricaReporter2
import app.navigation.bottomsheet2.navigateToBottomSheet
import app.resourceids.AttrIds
import app.results.PaymentError
import com.yandex.pay.inapps.base.api.OrderId
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.domain.repositories.paymentresult.IPaymentResultRepository
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import com.yandex.pay.inapps.presentation.features.paymentflow.newcard.models.NewCardChallengeArgs
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import app.paymentresult.toPaymentResultFailData
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import mvi.ui.RouterViewModel

internal open class PaymentViewModel(
    router: FullscreenRouter,
    storeConfig: StoreConfig,
    private val paymentInteractor: PaymentInteractor,
    private val restartPaymentHandler: RestartPaymentHandler,
    private val metrica: MetricaReporter2,
    private val destinations: Map<Class<*>, Any>,
    private val paymentResultRepository: IPaymentResultRepository,
) : RouterViewModel<Unit, Unit>(Unit, storeConfig, router) {

    /**
     * Collection job launched once from init; it is cancelled along with viewModelScope when the
     * ViewModel is cleared.
     */
    private var paymentJob: Job? = null

    init {
        startObservingTransactions()
    }

    fun pay(method: PaymentInteractor.Method, plusTrialAccepted: PaymentInteractor.PlusTrial, paymentUrl: String) {
        startPayment(method, plusTrialAccepted.isToggleAccepted, paymentUrl)
    }

    /**
     * Runs the interactor reset inside viewModelScope and returns the launched Job.
     */
    fun resetTransaction() = viewModelScope.launch {
        paymentInteractor.reset()
    }

    private fun startObservingTransactions() {
        paymentJob = viewModelScope.launch { paymentInteractor.paymentState.collect(TransactionCollector()) }
    }

    private fun startPayment(
        method: PaymentInteractor.Method,
        isToggleAccepted: Boolean?,
        paymentUrl: String,
    ) {
        // A null isToggleAccepted becomes plusTrial = null, so no PlusTrial is sent, rather than
        // PlusTrial(false).
        paymentInteractor.processPayment(
            userPaymentMethod = method,
            plusTrial = isToggleAccepted?.let { PaymentInteractor.PlusTrial(it) },
            paymentUrl = paymentUrl,
        )
    }

    /**
     * Network errors count as user errors, transaction failures only when their reason code is
     * retryable, and unknown errors never.
     */
    private fun reportPaymentStatus(error: PaymentError) {
        metrica.reportEvent(
            PaymentSignal.PayError(
                isUserError = when (error) {
                    is PaymentError.NetworkError -> true
                    is PaymentError.TransactionFailure -> error.reasonCode.isRetryable()
                    is PaymentError.UnknownError -> false
                }
            )
        )
    }

    /**
     * Hands the feature's payment limits to the restart handler, then resets the interactor to its
     * starting state.
     */
    private fun restartPayment() {
        payFeature().paymentLimits().let { restartPaymentHandler.handle(it) }
        paymentInteractor.reset()
    }

    private fun buildNewCardChallengeArgs(state: TransactionState.AddNewCardChallenge) = NewCardChallengeArgs(
        state.purchaseToken,
        state.isCardBindAvailable,
        state.orderAmount,
        state.currencyCode
    )

    /**
     * A NetworkError restarts the payment without analytics or a failure screen. Any other error
     * is reported and its failure route is built. A TransactionFailure with retryable == true
     * restarts and shows that route as a bottom sheet. For retryable false or null, or for a
     * non-TransactionFailure error, newRootChain replaces the back stack with the failure screen.
     */
    private fun routeFailure(state: TransactionState.Error) {
        if (state.exception is PaymentError.NetworkError) {
            restartPayment()
        } else {
            reportPaymentStatus(state.exception)
            val transactionFailure = state.exception as? PaymentError.TransactionFailure
            val data = state.toPaymentResultFailData()
            payFeature().paymentResultFail(data).let { route ->
                when (transactionFailure?.retryable) {
                    true -> {
                        restartPayment()
                        router.navigateToBottomSheet(destinations, screenRoute = route)
                    }
                    else -> {
                        router.newRootChain(routeData = route)
                    }
                }
            }
        }
    }

    /**
     * Receives every TransactionState emitted by paymentState and maps it to navigation or to a
     * stored result.
     */
    private inner class TransactionCollector : FlowCollector<TransactionState> {

        override suspend fun emit(value: TransactionState) = handleTransactionState(value)

        private suspend fun handleTransactionState(state: TransactionState) {
            // Idle, BillingEmailRequest, Completed, Fingerprinting, Cancelled and
            // NewSbpTokenRequest cause no action here.
            when (state) {
                is TransactionState.Idle,
                is TransactionState.BillingEmailRequest,
                is TransactionState.Completed,
                is TransactionState.Fingerprinting,
                is TransactionState.Cancelled,
                is TransactionState.NewSbpTokenRequest -> Unit
                is TransactionState.Loading -> router.navigateTo(routeData = payFeature().paymentSettings())
                is TransactionState.ThreeDSChallenge -> {
                    router.navigateTo(routeData = payFeature().paymentHistory())
                }
                is TransactionState.TfaCodeChallenge -> {
                    router.navigateTo(routeData = payFeature().paymentStart())
                }
                is TransactionState.Error -> {
                    // The failure result is stored before routing, so it is set even when
                    // routeFailure restarts the payment.
                    paymentResultRepository.set(YPayResult.Failure(errorMsg = "transaction error", null))
                    routeFailure(state = state)
                }
                is TransactionState.AddNewCardChallenge -> {
                    // Copies the purchase token, card-binding flag, amount and currency from the
                    // state into the challenge screen's arguments.
                    val args = buildNewCardChallengeArgs(state = state)
                    router.navigateTo(routeData = payFeature().newCardChallenge(args))
                }
                is TransactionState.Success -> {
                    paymentResultRepository.set(YPayResult.Success(OrderId(state.successData.orderId.value), state.successData.metadata))
                    // Stores success with the order id re-wrapped in OrderId plus its metadata,
                    // then opens the success screen with its own enter and exit animations.
                    router.navigateTo(routeData = payFeature().paymentResultSuccess(arg = state.successData).copy(navOptions = NavOptions.Builder().setEnterAnim(AttrIds.attr7f01004a).setExitAnim(AttrIds.attr7f01004b).build()))
                }
            }
        }
    }

    /**
     * Throws if the map has no PaymentFeature entry or maps that key to another type.
     */
    private fun payFeature(): PaymentFeature = destinations[PaymentFeature::class.java] as PaymentFeature
}
