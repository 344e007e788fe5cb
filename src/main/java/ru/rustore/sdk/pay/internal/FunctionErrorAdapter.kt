/*
 * Wraps a (Throwable) -> Unit lambda in a named Function1 and calls it unchanged.
 */
package ru.rustore.sdk.pay.internal

internal class FunctionErrorAdapter(
    private val function: (Throwable) -> Unit
) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable): Unit =
        function(p1)
}
