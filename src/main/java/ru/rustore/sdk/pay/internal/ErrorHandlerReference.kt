/*
 * Exposes an ErrorHandler as a (Throwable) -> Unit that passes each error to handleError.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorHandlerReference(private val handler: ErrorHandler) : Function1<Throwable, Unit> {
        override fun invoke(p1: Throwable): Unit =
            handler.handleError(p1)
    }
