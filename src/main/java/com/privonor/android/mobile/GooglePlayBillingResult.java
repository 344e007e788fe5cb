/*
 * Wraps a Google Play Billing library result and sorts its response code into successful or
 * recoverable groups, each check testing the code against a fixed list. It also turns the wrapped
 * result into the app's own BillingResult, keeping both the response code and the debug message.
 */
package com.privonor.android.mobile;

import java.util.List;

final class GooglePlayBillingResult {

    // SERVICE_DISCONNECTED and NETWORK_ERROR
    private static final List<Integer> RECOVERABLE_RESPONSE_CODES = ListUtil.pairAsList(-1, 12);
    // OK
    private static final List<Integer> SUCCESSFUL_RESPONSE_CODES = ListUtilSingle.singletonAsList(0);

    private final com.android.billingclient.api.BillingResult nativeBillingResult;

    public GooglePlayBillingResult(final com.android.billingclient.api.BillingResult nativeBillingResult) {
        this.nativeBillingResult = nativeBillingResult;
    }

    /**
     * Each Integer in the list is unboxed before the comparison with the int response code, so ==
     * compares values, not object identity.
     */
    private boolean isAnyOf(final List<Integer> responseCodes) {
        return responseCodes.stream().anyMatch(responseCode -> responseCode == nativeBillingResult.getResponseCode());
    }

    public static GooglePlayBillingResult of(final com.android.billingclient.api.BillingResult nativeBillingResult) {
        return new GooglePlayBillingResult(nativeBillingResult);
    }

    public com.android.billingclient.api.BillingResult getNativeBillingResult() {
        return nativeBillingResult;
    }

    public boolean isRecoverable() {
        return isAnyOf(RECOVERABLE_RESPONSE_CODES);
    }

    public boolean isSuccessful() {
        return isAnyOf(SUCCESSFUL_RESPONSE_CODES);
    }

    public BillingResult toBillingResult() {
        // Reads the code and the debug message from the same wrapped instance, so the new result
        // matches the native one field for field.
        return BillingResult.create(getNativeBillingResult().getResponseCode(), getNativeBillingResult().getDebugMessage());
    }
}
