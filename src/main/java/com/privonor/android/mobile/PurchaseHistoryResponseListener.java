/*
 * Receives a query's billing result together with the purchase history list.
 */
package com.privonor.android.mobile;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchaseHistory);
}
