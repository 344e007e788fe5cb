package com.yandex.pay.inapps

/**
 * Receives the session that [PaymentSession.bindTo] was called on.
 */
public interface SessionListener {
    public fun bindTo(paymentSession: PaymentSession, args: SessionListenerArgs)
}
