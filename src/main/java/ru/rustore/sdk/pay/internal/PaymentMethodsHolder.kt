/*
 * Holds the active payment method deserializer as a single dependency.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentMethodsHolder(
    val paymentMethodDeserializer: ActivePaymentMethodDeserializer
)
