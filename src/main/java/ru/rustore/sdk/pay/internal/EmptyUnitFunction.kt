package ru.rustore.sdk.pay.internal

/**
 * Shared no-argument function that does nothing, for places that require a callback.
 */
internal object EmptyUnitFunction : () -> Unit {
    override fun invoke() = Unit
}
