/*
 * Callback that accepts any Throwable and silently discards it.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorIgnoringCallback(
    extraMessage: Map<String, String>,
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) = Unit
}
