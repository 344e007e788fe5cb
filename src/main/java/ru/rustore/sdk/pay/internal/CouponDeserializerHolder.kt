/*
 * Wraps a single CouponDtoDeserializer so it can be supplied as one holder object.
 */
package ru.rustore.sdk.pay.internal

internal class CouponDeserializerHolder(
    val couponDtoDeserializer: CouponDtoDeserializer,
)
