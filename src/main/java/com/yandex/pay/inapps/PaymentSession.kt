package com.yandex.pay.inapps

/**
 * A payment session opened by [YPay.getYandexPaymentSession]; pass it to [YPayLauncher] through
 * [YPayContractParams].
 */
public interface PaymentSession {
    /**
     * The session's id, merchant and API environment.
     */
    public val sessionConfig: SessionConfig

    /**
     * Hands this session to [sessionListener] with [args].
     */
    public fun bindTo(sessionListener: SessionListener, args: SessionListenerArgs)
}
