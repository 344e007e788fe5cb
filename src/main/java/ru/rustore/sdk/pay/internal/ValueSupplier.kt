/*
 * A () -> Value supplier that returns the same Value on every call.
 */
package ru.rustore.sdk.pay.internal

internal class ValueSupplier(
    private val value: Value
) : Function0<Value> {
    override fun invoke(): Value =
        value
}
