/*
 * Describes how a payment sheet is opened: every variant carries the payment base URL, pay token,
 * sandbox flag and white-label flag, and the variants differ only in what they add.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

/**
 * Callers can read the token and flags from the interface without checking which variant they
 * hold; only Authorized adds a config map, and only Web adds a user and an auth URL.
 */
internal interface PaySheetAction {
    val paymentBaseUrl: String
    val payToken: String
    val sandboxEnabled: Boolean
    val whiteLabelEnabled: Boolean

    data class Anonymous(
        override val paymentBaseUrl: String,
        override val payToken: String,
        override val sandboxEnabled: Boolean,
        override val whiteLabelEnabled: Boolean,
    ) : PaySheetAction

    data class Authorized(
        override val paymentBaseUrl: String,
        override val payToken: String,
        override val sandboxEnabled: Boolean,
        val config: Map<String, String>,
        override val whiteLabelEnabled: Boolean,
    ) : PaySheetAction

    data class Web(
        override val paymentBaseUrl: String,
        override val payToken: String,
        override val sandboxEnabled: Boolean,
        override val whiteLabelEnabled: Boolean,
        val user: User,
        val authUrl: Url,
    ) : PaySheetAction
}
