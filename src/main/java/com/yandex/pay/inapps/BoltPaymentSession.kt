/*
 * A payment session backed by a SessionComponent. Its config and metrica reporter are read from
 * that component, and binding is handed to the listener.
 */
package com.yandex.pay.inapps

import com.yandex.pay.inapps.data.metrica.MetricaProvider
import com.yandex.pay.inapps.di.session.SessionComponent

import app.factory.viewmodel.MetricaReporter2

internal class BoltPaymentSession(
    internal val sessionComponent: SessionComponent
) : PaymentSession, MetricaProvider {

    override val sessionConfig: SessionConfig =
        sessionComponent.sessionConfig

    /**
     * Reverses the call: the listener receives this session and performs the binding.
     */
    override fun bindTo(sessionListener: SessionListener, args: SessionListenerArgs) {
        sessionListener.bindTo(
            paymentSession = this,
            args = args
        )
    }

    override fun provideMetrica(): MetricaReporter2 =
        sessionComponent.metrica
}
