/*
 * Holds a request factory so other code can reach it.
 */
package ru.rustore.sdk.pay.internal

internal class RequestFactoryHolder4(
    val requestFactory: RequestFactory
)
