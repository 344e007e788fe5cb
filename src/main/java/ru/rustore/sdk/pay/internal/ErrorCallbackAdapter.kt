/*
 * A (Throwable) -> Unit callback that forwards each error to ErrorReporter.handleError.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorCallbackAdapter(
    private val handler: ErrorReporter
) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable): Unit =
        handler.handleError(p1)
}
