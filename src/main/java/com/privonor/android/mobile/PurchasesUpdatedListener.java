package com.privonor.android.mobile;

import java.util.List;

/** Gets purchases made through a billing flow or delivered later, and failed flows. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
