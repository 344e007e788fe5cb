/*
 * Pairs the billing library's result with the purchases it reported, so one purchases update can
 * be passed around as a single value; both fields are set once and not checked.
 */
package com.privonor.android.mobile;

import java.util.List;

/** One purchases update delivered by the store billing library. */
final class GooglePlayPurchasesUpdatePayload {
    final com.android.billingclient.api.BillingResult billingResult;
    final List<com.android.billingclient.api.Purchase> purchases;

    GooglePlayPurchasesUpdatePayload(
        com.android.billingclient.api.BillingResult billingResult,
        List<com.android.billingclient.api.Purchase> purchases
    ) {
        this.billingResult = billingResult;
        this.purchases = purchases;
    }
}
