/*
 * Ties payment-session lifecycle callbacks to analytics and to the session events handler. Each
 * callback reports its event first, and only then stops or starts the handler.
 */
package session.lifecycle

import com.yandex.pay.inapps.base.core.contracts.ISessionEventsHandler
import com.yandex.pay.inapps.base.core.contracts.ISessionLifecycleObserver

import analytics.PaymentSignal

import app.factory.viewmodel.MetricaReporter2

internal class SessionLifecycleObserver(
    private val metrica: MetricaReporter2,
    private val sessionEventsHandler: ISessionEventsHandler,
) : ISessionLifecycleObserver {

    override fun onSessionStart() {
        metrica.reportEvent(PaymentSignal.RemovePaymentSession)
        sessionEventsHandler.stop()
    }

    override fun onSessionChanged(isFirstInitialization: Boolean) {
        // The first-initialization flag goes into the event, so the reported signal carries
        // whether this change was the initial one.
        metrica.reportEvent(PaymentSignal.CreatePaymentSession(isFirstInitialization))
        sessionEventsHandler.start()
    }
}
