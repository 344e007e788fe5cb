/*
 * Holds one session manager reference and adds no behavior.
 */
package ru.rustore.sdk.pay.internal

internal class SessionManagerAccessor(
    val sessionManager: SessionManager,
)
