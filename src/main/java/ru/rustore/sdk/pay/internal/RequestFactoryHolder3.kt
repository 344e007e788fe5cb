/*
 * Holds a single RequestFactory reference, fixed at construction.
 */
package ru.rustore.sdk.pay.internal

internal class RequestFactoryHolder3(val requestFactory: RequestFactory)
