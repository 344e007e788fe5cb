/*
 * Lets Java callers fetch unhandled payment successes by running the suspend call in runBlocking,
 * which blocks the calling thread until it returns.
 */
package com.yandex.pay.inapps

import android.content.Context
import kotlinx.coroutines.runBlocking

/**
 * Wrapper for Java access.
 */
public object YPayCompat {
    public fun getUnhandledPaymentSuccessesCompat(
        context: Context,
        session: PaymentSession
    ): List<YPayResult.Success> =
        runBlocking {
            return@runBlocking YPay.getUnhandledPaymentSuccesses(context, session)
        }
}
