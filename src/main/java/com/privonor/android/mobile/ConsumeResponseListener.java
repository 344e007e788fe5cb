package com.privonor.android.mobile;

public interface ConsumeResponseListener {
    /** The token is the consumed purchase's token, null on failure. */
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
