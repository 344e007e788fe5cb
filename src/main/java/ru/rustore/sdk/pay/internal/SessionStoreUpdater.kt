/*
 * Stores the given anonymous session in the owner's session reference and returns the same object.
 */
package ru.rustore.sdk.pay.internal

internal class SessionStoreUpdater(
    private val owner: SessionManager
) : Function1<PaymentSettings.Anonymous, PaymentSettings.Anonymous> {

    override fun invoke(session: PaymentSettings.Anonymous): PaymentSettings.Anonymous =
        session.apply { owner.sessionStorage.sessionReference.set(session) }
}
