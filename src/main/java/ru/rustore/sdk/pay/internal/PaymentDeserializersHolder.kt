/*
 * Groups the payment-methods deserializer and the discount deserializer so they can be passed
 * together.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentDeserializersHolder(
    val paymentMethodsDeserializer: PaymentMethodsDeserializer,
    val discountDeserializer: DiscountDeserializer
)
