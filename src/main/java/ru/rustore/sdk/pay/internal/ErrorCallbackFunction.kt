/*
 * Adapts an error handler to a plain Kotlin function type, forwarding each received error to
 * handleError.
 */
package ru.rustore.sdk.pay.internal

class ErrorCallbackFunction(
    val callback: ErrorHandler,
) : Function1<Throwable, Unit> {
    override fun invoke(
        error: Throwable,
    ) {
        callback.handleError(error)
    }
}
