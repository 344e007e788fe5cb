/*
 * Adapts a Throwable callback to a function object and passes each error straight through to it.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorForwarder(
    private val callback: (Throwable) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(value: Throwable) {
        callback(value)
    }
}
