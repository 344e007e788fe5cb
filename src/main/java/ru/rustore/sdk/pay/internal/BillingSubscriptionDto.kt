/*
 * Holds one subscription purchase record as raw values with no parsing or checks; only orderId and
 * developerPayload may be null.
 */
package ru.rustore.sdk.pay.internal

internal data class BillingSubscriptionDto(
    val purchaseId: String,
    val productId: String,
    val invoiceId: String,
    val orderId: String?,
    val purchaseType: String,
    val purchaseStatus: String,
    val description: String,
    val purchaseTime: String,
    val amount: Int,
    val amountLabel: String,
    val currency: String,
    val developerPayload: String?,
    val expirationDate: String,
    val period: String,
    val subscriptionToken: String,
    val sandbox: Boolean,
)
