package com.privonor.android.mobile;

/** Gets the outcome of {@link BillingClient#startConnection}. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
