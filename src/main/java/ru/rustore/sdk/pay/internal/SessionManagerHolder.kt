/*
 * Wraps a SessionStore, exposed as sessionManager, for injection as one value.
 */
package ru.rustore.sdk.pay.internal

internal class SessionManagerHolder(
    val sessionManager: SessionStore
)
