package transaction3

import analytics.PaymentEvent
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import env.MonotonicClock
import kotlin.time.ExperimentalTime
import app.factory.viewmodel.MetricaReporter2

@OptIn(ExperimentalTime::class)
internal class TransactionStateReporter(
    private val metrica: MetricaReporter2,
    private val paymentMethod: PaymentEvent.PaymentMethod,
    private val splitType: PaymentEvent.SplitType = PaymentEvent.SplitType.NO_SPLIT
) {
    /**
     * Volatile so that a call on another thread sees the last reported event.
     */
    @Volatile
    private var lastEvent: PaymentEvent? = null
    /**
     * Started at construction and never restarted here, so every elapsed value shares this origin.
     */
    private var timer = MonotonicClock.start()

    /**
     * Maps each state to its analytics event. Elapsed values are whole milliseconds since this
     * reporter was built. Idle maps to null.
     */
    private fun TransactionState.toEvent(): PaymentEvent? =
        when (this) {
            is TransactionState.Completed -> PaymentEvent.EventPaymentProcessStarted(
                splitType = splitType,
                paymentMethod = paymentMethod
            )
            is TransactionState.Cancelled -> PaymentEvent.EventPaymentProcessFinished(
                time = timer.elapsedMillis().inWholeMilliseconds,
                isSuccess = true
            )
            is TransactionState.Success -> PaymentEvent.EventPaymentProcessFinished(
                time = timer.elapsedMillis().inWholeMilliseconds,
                isSuccess = true
            )
            is TransactionState.Error -> PaymentEvent.EventPaymentProcessFinished(
                time = timer.elapsedMillis().inWholeMilliseconds,
                isSuccess = false
            )
            is TransactionState.Fingerprinting -> PaymentEvent.EventPaymentProcessFingerprinting(
                time = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.BillingEmailRequest -> PaymentEvent.EventBillingEmailRequest(
                time = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.Loading -> PaymentEvent.EventPaymentProcessFinishLoading(
                time = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.TfaCodeChallenge -> PaymentEvent.EventPaymentTfaCodeChallenge(
                time = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.Idle -> null
            is TransactionState.ThreeDSChallenge -> PaymentEvent.EventPaymentProcessChallenge(
                time = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.NewSbpTokenRequest -> PaymentEvent.NewSbpPaymentTokenChallenge(
                time = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.AddNewCardChallenge -> PaymentEvent.NewSbpPaymentTokenChallenge(
                time = timer.elapsedMillis().inWholeMilliseconds
            )
        }

    fun onTransactionState(state: TransactionState) {
        val event = state.toEvent()

        // An event is skipped only when it equals the previous one. Null from Idle is never
        // reported and leaves lastEvent unchanged.
        if (lastEvent != event && event != null) {
            lastEvent = event
            metrica.reportEvent(event)
        }
    }

}
