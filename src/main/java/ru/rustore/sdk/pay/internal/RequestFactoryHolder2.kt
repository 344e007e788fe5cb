/*
 * Wraps a request factory so it can be passed as a single dependency.
 */
package ru.rustore.sdk.pay.internal

internal class RequestFactoryHolder2(
    val requestFactory: RequestFactory
)
