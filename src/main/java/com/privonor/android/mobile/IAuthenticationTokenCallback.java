package com.privonor.android.mobile;

public interface IAuthenticationTokenCallback {
    /** The token is null unless the result is OK. */
    void onAuthenticationTokenReceived(BillingResult billingResult, AuthToken authToken);
}
