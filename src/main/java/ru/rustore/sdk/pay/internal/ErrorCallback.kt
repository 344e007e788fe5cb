package ru.rustore.sdk.pay.internal

/**
 * Fits any (Throwable) -> Unit handler slot. Nothing is rethrown, so the error goes no further.
 */
internal class ErrorCallback(parameters: Map<String, String>) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // The error is ignored.
    }
}
