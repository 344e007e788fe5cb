/*
 * Passes each received Throwable to the wrapped error handler's handle method.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorNotifier(
    private val handler: ErrorHandler
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        handler.handle(throwable)
    }
}
