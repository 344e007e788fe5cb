package ru.rustore.sdk.pay.internal

/**
 * Gives a lambda a named function class; invoke passes the throwable on unchanged.
 */
internal class ThrowableCallbackWrapper(
    private val callback: (Throwable) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        callback(t)
    }
}
