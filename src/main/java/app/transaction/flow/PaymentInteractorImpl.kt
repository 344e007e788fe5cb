/*
 * Runs a payment for a chosen method in a coroutine on the IO scope and exposes its progress
 * through one state flow kept for the whole session. processPayment hands off to startPaymentFlow,
 * which cancels any earlier run, launches a new one and returns the flow at once. Each run emits
 * Completed, reports a creation signal, and then sends split methods to the split processor and
 * every other method to a card or SBP processor chosen by subtype. Every state passes through
 * TransactionStateCollector, which writes it to the shared flow and to that run's reporter.
 * Failures other than cancellation are reported and turned into an Error state, and reset cancels
 * the run and goes back to Idle.
 */
package app.transaction.flow

import javax.inject.Inject
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import analytics.PaymentEvent
import analytics.TransactionSignal
import app.factory.viewmodel.MetricaReporter2
import app.payment.data.mapNetworkException
import app.results.PaymentError
import app.results.toPaymentError
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import com.yandex.pay.inapps.domain.usecases.transaction.processors.CardTransactionProcessor
import com.yandex.pay.inapps.domain.usecases.transaction.processors.PaymentTransactionProcessor
import com.yandex.pay.inapps.domain.usecases.transaction.processors.PollingTransactionProcessor
import com.yandex.pay.inapps.domain.usecases.transaction.processors.SbpFullPaymentTransactionProcessor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import transaction.factory.SplitTransactionProcessor
import transaction3.TransactionStateReporter

@SessionScope
internal class PaymentInteractorImpl @Inject constructor(
    private val metrica: MetricaReporter2,
    private val cardTransactionProcessor: CardTransactionProcessor,
    private val splitTransactionProcessor: SplitTransactionProcessor,
    private val sbpFullPaymentTransactionProcessor: SbpFullPaymentTransactionProcessor,
    private val cardAnonymousTransactionProcessor: PollingTransactionProcessor,
    private val sbpAnonymousTransactionProcessor: PaymentTransactionProcessor,
    private val coroutineScopes: CoroutineScopes,
) : PaymentInteractor {

    /**
     * Holds the coroutine of the latest run. It is null before the first run and after reset, and
     * it is not cleared when a run finishes.
     */
    private var job: Job? = null
    /**
     * Starts as Idle. Every call returns this same flow, so a collector from an earlier call also
     * sees the states of later runs.
     */
    private val state: MutableStateFlow<TransactionState> = MutableStateFlow(TransactionState.Idle)

    /**
     * Returns before any processor runs; the states arrive later on the returned flow.
     */
    override fun processPayment(
        userPaymentMethod: PaymentInteractor.Method,
        plusTrial: PaymentInteractor.PlusTrial?,
        paymentUrl: String,
    ): Flow<TransactionState> = startPaymentFlow(
        method = userPaymentMethod,
        plusTrial = plusTrial,
        url = paymentUrl
    )

    override val paymentState: StateFlow<TransactionState>
        get() = state

    /**
     * Cancelling first means the old run stops emitting through its collector, which would
     * otherwise overwrite the Idle set below.
     */
    override fun reset() {
        job?.cancel()
        job = null
        state.value = TransactionState.Idle
    }

    private fun startPaymentFlow(
        method: PaymentInteractor.Method,
        plusTrial: PaymentInteractor.PlusTrial?,
        url: String,
        reset: Boolean = true,
    ): Flow<TransactionState> {
        // reset is always true from processPayment. Because job stays set after a run ends, this
        // branch runs on every call after the first, setting Completed before the new run begins.
        if (job != null && reset) {
            job?.cancel()
            job = null
            state.value = TransactionState.Completed
        }

        // A new reporter is built for each run and tagged with the method type. For example, a
        // Split run is tagged CARD.
        val transactionStateReporter = TransactionStateReporter(
            metrica = metrica,
            paymentMethod = method.mapToPaymentMethodType()
        )

        val stateCollector = TransactionStateCollector(transactionStateReporter)

        // launch returns right away, so the function returns state while the run is still pending
        // on ioScope.
        job = coroutineScopes.ioScope.launch {
            try {
                // This first emission goes through the collector, so the reporter also receives
                // it.
                stateCollector.emit(TransactionState.Completed)
                metrica.reportEvent(TransactionSignal.PaymentTransactionCreating)

                when (method) {
                    is PaymentInteractor.Method.Split -> processSplitPayment(
                        collector = stateCollector,
                        split = method,
                        plusTrial = plusTrial,
                        paymentUrl = url
                    )

                    else -> processPaymentMethod(
                        collector = stateCollector,
                        method = method,
                        plusTrial = plusTrial,
                        paymentUrl = url
                    )
                }
            } catch (e: CancellationException) {
                // ignore
            } catch (e: Throwable) {
                // Reached for any failure except cancellation. Cancellation is caught first and
                // ignored, so reset or a new payment produces no Error state. The split flag goes
                // into the exception report.
                val paymentError = handlePaymentException(e, method is PaymentInteractor.Method.Split)
                stateCollector.emit(paymentError)
            }
        }

        return state
    }

    /**
     * Every failure is first reported with its details. A NetworkException is mapped through
     * mapNetworkException and toPaymentError, and any other throwable is wrapped in UnknownError.
     */
    private fun handlePaymentException(throwable: Throwable, isSplit: Boolean): TransactionState {
        metrica.reportExceptionWithDetails("Url payment flow!", throwable, createSplitPaymentJson(isSplit = isSplit))

        return when (throwable) {
            is NetworkException -> {
                val mapped = mapNetworkException(throwable)
                TransactionState.Error(mapped.error.toPaymentError())
            }

            else -> {
                TransactionState.Error(PaymentError.UnknownError(throwable), null)
            }
        }
    }

    /**
     * For example, isSplit = true gives {"split_payment": true}.
     */
    private fun createSplitPaymentJson(isSplit: Boolean): JSONObject {
        val json = JSONObject()
        json.put("split_payment", isSplit)
        return json
    }

    private suspend fun processSplitPayment(
        collector: FlowCollector<TransactionState>,
        split: PaymentInteractor.Method.Split,
        plusTrial: PaymentInteractor.PlusTrial?,
        paymentUrl: String,
    ) {
        // A Split that is not AuthorizedSplit fails this cast with ClassCastException, which the
        // Throwable catch in startPaymentFlow turns into an UnknownError state.
        val method = split as PaymentInteractor.Method.Split.AuthorizedSplit
        splitTransactionProcessor.process(
            flowStateCollector = collector,
            paymentUrl = paymentUrl,
            data = SplitTransactionProcessor.SplitProcessorData(method.userCardId, method.oAuthToken, method.plan),
            plusTrial = plusTrial,
        )
    }

    private suspend fun processPaymentMethod(
        collector: FlowCollector<TransactionState>,
        method: PaymentInteractor.Method,
        plusTrial: PaymentInteractor.PlusTrial?,
        paymentUrl: String,
    ) {
        // Split never reaches this point because startPaymentFlow routes it elsewhere. Authorized
        // methods pass plusTrial on, while the two Empty variants use anonymous processors with
        // fixed data and a null plusTrial.
        when (method) {
            is PaymentInteractor.Method.Card.AuthorizedNewCard -> {
                // A new card shares the processor with a saved card and differs only by passing a
                // null userCardId.
                cardTransactionProcessor.process(
                    flowStateCollector = collector,
                    paymentUrl = paymentUrl,
                    data = CardTransactionProcessor.CardProcessorData(
                        userCardId = null,
                        oAuthToken = method.oAuthToken
                    ),
                    plusTrial = plusTrial
                )
            }

            is PaymentInteractor.Method.Card.AuthorizedCard -> {
                cardTransactionProcessor.process(
                    flowStateCollector = collector,
                    paymentUrl = paymentUrl,
                    data = CardTransactionProcessor.CardProcessorData(
                        userCardId = method.userCardId,
                        oAuthToken = method.oAuthToken
                    ),
                    plusTrial = plusTrial
                )
            }

            is PaymentInteractor.Method.Card.EmptyCard -> {
                // The anonymous card path drops plusTrial and passes no card id or token.
                cardAnonymousTransactionProcessor.process(
                    flowStateCollector = collector,
                    paymentUrl = paymentUrl,
                    data = PollingTransactionProcessor.EmptyProcessorData,
                    plusTrial = null
                )
            }

            is PaymentInteractor.Method.Sbp.AuthorizedNewSbpToken -> {
                // A new SBP token passes a null token id, while a saved token below passes
                // userSbpTokenId.
                sbpFullPaymentTransactionProcessor.process(
                    flowStateCollector = collector,
                    paymentUrl = paymentUrl,
                    data = SbpFullPaymentTransactionProcessor.SbpTokenData(
                        null,
                        method.oAuthToken,
                    ),
                    plusTrial = plusTrial,
                )
            }

            is PaymentInteractor.Method.Sbp.AuthorizedSbpToken -> {
                sbpFullPaymentTransactionProcessor.process(
                    flowStateCollector = collector,
                    paymentUrl = paymentUrl,
                    data = SbpFullPaymentTransactionProcessor.SbpTokenData(
                        method.userSbpTokenId,
                        method.oAuthToken,
                    ),
                    plusTrial = plusTrial,
                )
            }

            is PaymentInteractor.Method.Sbp.EmptySbpToken -> {
                // The anonymous SBP path uses DefaultProcessorData and drops plusTrial.
                sbpAnonymousTransactionProcessor.process(
                    flowStateCollector = collector,
                    paymentUrl = paymentUrl,
                    data = PaymentTransactionProcessor.DefaultProcessorData,
                    plusTrial = null
                )
            }
        }
    }

    /**
     * Card and Sbp subtypes map directly, and every other method falls through to CARD.
     */
    private fun PaymentInteractor.Method.mapToPaymentMethodType(): PaymentEvent.PaymentMethod {
        return when (this) {
            is PaymentInteractor.Method.Card -> PaymentEvent.PaymentMethod.CARD
            is PaymentInteractor.Method.Sbp -> PaymentEvent.PaymentMethod.SBP
            // A split is paid by card.
            else -> PaymentEvent.PaymentMethod.CARD
        }
    }

    /**
     * An inner class, so it can write to the interactor's state. Each value goes to the shared
     * flow first and to the per-run reporter second.
     */
    private inner class TransactionStateCollector(
        private val reporter: TransactionStateReporter
    ) : FlowCollector<TransactionState> {
        override suspend fun emit(value: TransactionState) {
            state.emit(value)
            reporter.onTransactionState(value)
        }
    }
}
