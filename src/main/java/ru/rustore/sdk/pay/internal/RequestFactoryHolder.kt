/*
 * Holds one RequestFactory so it can be passed as a single dependency.
 */
package ru.rustore.sdk.pay.internal

internal class RequestFactoryHolder(
    val requestFactory: RequestFactory
)
