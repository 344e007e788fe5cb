/*
 * Stateless singleton function that builds a new PurchaseSession on every call.
 */
package ru.rustore.sdk.pay.internal

internal object SessionFactory : () -> PurchaseSession {

    override fun invoke(): PurchaseSession = PurchaseSession()
}
