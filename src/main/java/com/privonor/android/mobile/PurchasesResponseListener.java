package com.privonor.android.mobile;

import java.util.List;

public interface PurchasesResponseListener {
    /** The list is null unless the result is OK. */
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
