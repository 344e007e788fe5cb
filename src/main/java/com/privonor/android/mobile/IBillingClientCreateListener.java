/*
 * Told when a billing client is created, or given the failing result.
 */
package com.privonor.android.mobile;

public interface IBillingClientCreateListener {
    void onBillingClientCreated(BillingClient billingClient);

    void onBillingClientCreateFailed(BillingResult billingResult);
}
