/*
 * Groups the payment method mapper, the discount response mapper and the non-fatal exception
 * logger so they can be passed together.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentMapperBundle(
    val paymentMethodMapper: PaymentMethodMapper,
    val discountResponseMapper: DiscountResponseMapper,
    val nonFatalExceptionLogger: NonFatalExceptionLogger
)
