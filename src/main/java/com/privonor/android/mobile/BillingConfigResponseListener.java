package com.privonor.android.mobile;

public interface BillingConfigResponseListener {
    /** No billing config is ever supplied here, so the second argument is always null. */
    void onBillingConfigResponse(BillingResult billingResult, Object billingConfig);
}
