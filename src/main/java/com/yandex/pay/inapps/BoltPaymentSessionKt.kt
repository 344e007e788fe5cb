/*
 * Unchecked cast to BoltPaymentSession; any other PaymentSession implementation throws
 * ClassCastException.
 */
@file:JvmName("BoltPaymentSessionKt")

package com.yandex.pay.inapps

internal fun PaymentSession.toBoltSession(): BoltPaymentSession = this as BoltPaymentSession
