/*
 * Holds a single RequestFactory so it can be injected as one value.
 */
package ru.rustore.sdk.pay.internal

internal class ApiRequestFactoryHolder(
    val requestFactory: RequestFactory
)
