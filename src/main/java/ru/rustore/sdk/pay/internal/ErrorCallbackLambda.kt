/*
 * Adapts an ErrorHandler to a throwable callback by passing each throwable to handleError.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorCallbackLambda(
    private val errorHandler: ErrorHandler
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.handleError(throwable)
    }
}
