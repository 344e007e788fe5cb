/*
 * Carries a start date and an end date, both kept as strings.
 */
package ru.rustore.sdk.pay.internal

internal data class CouponIntervalDto(
    val startDate: String,
    val endDate: String,
)
