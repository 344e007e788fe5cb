package ru.rustore.sdk.pay.internal

/**
 * A payment session: the token that authorises payment requests and the base URL they go to.
 * Anonymous sessions come from the payment host for a user who is not signed in; Authorized and
 * Registered ones come from the store app's bound service for a signed-in user.
 */
internal sealed class Session {
    abstract val paymentToken: String
    abstract val paymentBaseUrl: String
    abstract val sandboxEnabled: Boolean
    abstract val whiteLabelEnabled: Boolean
    abstract val config: Map<String, String>

    fun purchaseBranding(): Boolean = whiteLabelEnabled

    data class Anonymous(
        override val paymentToken: String,
        override val paymentBaseUrl: String,
        override val sandboxEnabled: Boolean,
        override val whiteLabelEnabled: Boolean,
        override val config: Map<String, String>,
    ) : Session()

    data class Authorized(
        override val paymentToken: String,
        override val paymentBaseUrl: String,
        override val sandboxEnabled: Boolean,
        override val whiteLabelEnabled: Boolean,
        override val config: Map<String, String>,
    ) : Session()

    data class Registered(
        override val paymentToken: String,
        override val paymentBaseUrl: String,
        override val sandboxEnabled: Boolean,
        override val whiteLabelEnabled: Boolean,
        override val config: Map<String, String>,
    ) : Session()
}
