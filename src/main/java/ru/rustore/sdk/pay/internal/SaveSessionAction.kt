package ru.rustore.sdk.pay.internal

/**
 * **Purpose:** Perform an action to save current session.
 * @param store Session store.
 */
internal class SaveSessionAction(
    private val store: SessionStore
): (Session) -> Session {
    /**
     * **Purpose:** Update current session value and purchase branding value.
     * @param session Current session value.
     */
    override fun invoke(session: Session): Session {
        // Stores the session first, then replaces branding with the branding taken from it.
        // Returns the same session for chaining.
        store.sessionHolder.session.set(session)
        store.purchaseBrandingDataSource.purchaseBranding = PurchaseBranding(session.purchaseBranding())

        return session
    }
}
