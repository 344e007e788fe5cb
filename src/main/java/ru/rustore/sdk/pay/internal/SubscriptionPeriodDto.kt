package ru.rustore.sdk.pay.internal

/**
 * **Purpose:** DTO class that contains information about subscription period.
 *
 * @param period Period.
 * @param duration Duration of Period.
 * @param currency Currency of price.
 * @param price Value of price.
 */
data class SubscriptionPeriodDto(
    val period: String,
    val duration: String,
    val currency: String?,
    val price: Int?
)
