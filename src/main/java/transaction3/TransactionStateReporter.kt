package transaction3

import analytics.PaymentEvent
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import env.MonotonicClock
import kotlin.time.ExperimentalTime
import app.factory.viewmodel.MetricaReporter2

@OptIn(ExperimentalTime::class)
class TransactionStateReporter(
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
            is TransactionState.Completed -> PaymentEvent.PaymentProcessStarted(
                splitType = splitType,
                paymentMethod = paymentMethod
            )
            is TransactionState.Cancelled -> PaymentEvent.PaymentProcessFinished(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds,
                isSuccess = true
            )
            is TransactionState.Success -> PaymentEvent.PaymentProcessFinished(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds,
                isSuccess = true
            )
            is TransactionState.Error -> PaymentEvent.PaymentProcessFinished(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds,
                isSuccess = false
            )
            is TransactionState.Fingerprinting -> PaymentEvent.PaymentProcessFingerprinting(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.BillingEmailRequest -> PaymentEvent.PaymentBillingEmailRequest(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.Loading -> PaymentEvent.PaymentProcessFinishLoading(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.ElvaZoChallenge -> PaymentEvent.ElvaZoChallenge(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.Idle -> null
            is TransactionState.ThreeDSChallenge -> PaymentEvent.PaymentProcessChallenge(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.NewSbpTokenRequest -> PaymentEvent.NewSbpTokenChallenge(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds
            )
            is TransactionState.AddNewCardChallenge -> PaymentEvent.NewSbpTokenChallenge(
                elapsedMillis = timer.elapsedMillis().inWholeMilliseconds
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
