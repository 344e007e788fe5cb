/*
 * Keeps a session manager together with a session mapper.
 */
package ru.rustore.sdk.pay.internal

internal class SessionMapperHolder(
    val sessionManager: SessionManager,
    internal val mapper: SessionMapper
)
