/*
 * Pairs the session manager with the session mapper as one dependency bundle.
 */
package ru.rustore.sdk.pay.internal

internal class SessionDependencies(
    val sessionManager: SessionManager,
    val mapper: SessionMapper
)
