package com.privonor.android.mobile;

import com.privonor.android.payments.data.AccessToken;

/** An order created for one billing flow, with the details that its purchases carry. */
final class OrderInfo {
    final long orderId;
    /** The pay-station token of the order. */
    final AccessToken accessToken;
    final NonEmptyString skuNe;
    final int quantity;
    final String developerPayload;
    final String externalTransactionId;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;
    /** The screen kind the pay station opens in for this order. */
    final ConfigWithoutIntegration.Payments.Activity activityType;

    OrderInfo(
        long orderId,
        AccessToken accessToken,
        NonEmptyString skuNe,
        int quantity,
        String developerPayload,
        String externalTransactionId,
        String obfuscatedAccountId,
        String obfuscatedProfileId,
        ConfigWithoutIntegration.Payments.Activity activityType
    ) {
        this.orderId = orderId;
        this.accessToken = accessToken;
        this.skuNe = skuNe;
        this.quantity = quantity;
        this.developerPayload = developerPayload;
        this.externalTransactionId = externalTransactionId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.activityType = activityType;
    }
}
