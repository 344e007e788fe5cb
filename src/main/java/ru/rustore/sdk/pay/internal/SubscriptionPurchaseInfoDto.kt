package ru.rustore.sdk.pay.internal

/**
 * Both fields stay raw strings; no date or period parsing happens here.
 */
internal data class SubscriptionPurchaseInfoDto(
    val expirationDate: String,
    val period: String
)
