/*
 * Wraps a Logger; the constructor parameter is not kept as a property.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentLogger(
    logger: Logger
)
