/*
 * Plain data holder for a subscription tariff's price, period type, duration and tariff type.
 */
package ru.rustore.sdk.pay.internal

data class SubscriptionTariffDto(
    val price: Int,
    val periodType: String,
    val duration: Int,
    val tariffType: String,
)
