/*
 * Writes incoming payment settings into the session manager and picks the stores by variant. Every
 * variant sets the shared payment state and replaces the purchase branding, built from its
 * whiteLabelEnabled flag. Web and Anonymous settings are also saved in their own session store.
 */
package ru.rustore.sdk.pay.internal

internal class SessionSetterAdapter(private val sessionManager: SessionManager) :
    (PaymentSettings) -> Unit {
    override fun invoke(session: PaymentSettings) {
        when (session) {
            is PaymentSettings.Web -> {
                // Web settings are also kept in the web session slot of the purchase history.
                sessionManager.purchaseHistory.webSession.set(session)
                sessionManager.paymentState.state.set(session)
                sessionManager.purchaseBrandingHolder.purchaseBranding = PurchaseBranding(
                    session.whiteLabelEnabled
                )
            }
            is PaymentSettings.Anonymous -> {
                sessionManager.authorizedSessionStore.authorizedSession.set(session)
                sessionManager.paymentState.state.set(session)
                sessionManager.purchaseBrandingHolder.purchaseBranding = PurchaseBranding(
                    session.whiteLabelEnabled
                )
            }
            is PaymentSettings.Authorized -> {
                // Authorized settings go to no session store, only to the state and the branding.
                sessionManager.paymentState.state.set(session)
                sessionManager.purchaseBrandingHolder.purchaseBranding = PurchaseBranding(
                    session.whiteLabelEnabled
                )
            }
        }
    }
}
