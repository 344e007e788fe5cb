package com.privonor.android.mobile;

public interface ValidateResponseListener {
    /** The token is the validated purchase's token, null on failure. */
    void onValidateResponse(BillingResult billingResult, String purchaseToken);
}
