/*
 * One-argument callable bound to a SessionStore that saves a new session. Every known session kind
 * is written to the general session storage and also updates the purchase branding from the
 * session; authorized and guest sessions are also kept in their own dedicated storage. Any other
 * value is ignored.
 */
package ru.rustore.sdk.pay.internal

import kotlin.jvm.internal.FunctionReferenceImpl

class SessionSetterFunction(
    boundReceiver: Any?,
) : FunctionReferenceImpl(
    1,
    boundReceiver,
    SessionStore::class.java,
    "set",
    "set(Lru/rustore/sdk/pay/internal/network/session/Session;)V",
    0
), (Any?) -> Any? {

    override fun invoke(p0: Any?): Any? {
        val session = p0 as Session
        val store = receiver as SessionStore
        // Example: a Guest session updates guest storage, general storage and branding, while an
        // Unauthorized one skips any kind-specific storage.
        when (session) {
            is Session.Authorized -> {
                // The kind-specific storage is written before the general one, keeping both in
                // step for this session.
                store.authorizedSessionStorage.session.set(session)
                store.sessionStorage.session.set(session)
                // Branding is rebuilt from each new session, so it always follows the latest
                // session set.
                store.brandingStorage.purchaseBranding = PurchaseBranding(session.branding)
            }
            is Session.Guest -> {
                store.guestSessionStorage.session.set(session)
                store.sessionStorage.session.set(session)
                store.brandingStorage.purchaseBranding = PurchaseBranding(session.branding)
            }
            is Session.Unauthorized -> {
                store.sessionStorage.session.set(session)
                store.brandingStorage.purchaseBranding = PurchaseBranding(session.branding)
            }
            else -> Unit
        }
        // Returns Unit to satisfy the generic function type.
        return Unit
    }
}
