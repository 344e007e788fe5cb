/*
 * Receives the outcome of acknowledging a purchase as a BillingResult.
 */
package com.privonor.android.mobile;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
