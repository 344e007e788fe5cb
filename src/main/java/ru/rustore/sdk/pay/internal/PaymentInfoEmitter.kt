/*
 * Turns a (String) -> Unit callback into a success call on the given SingleEmitter, completing
 * that Single with the string.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.SingleEmitter

internal class PaymentInfoEmitter(private val emitter: SingleEmitter<String>) : Function1<String, Unit> {
        override fun invoke(p1: String): Unit =
            emitter.success(p1)
    }
