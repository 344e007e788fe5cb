/*
 * Singleton no-op that returns Unit, usable wherever a () -> Unit is expected.
 */
package ru.rustore.sdk.pay.internal

internal object EmptyUnitAction : Function0<Unit> {
    override fun invoke(): Unit =
        Unit
}
