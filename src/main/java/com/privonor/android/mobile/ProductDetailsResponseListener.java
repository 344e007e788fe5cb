package com.privonor.android.mobile;

import java.util.List;

public interface ProductDetailsResponseListener {
    /** The list is null unless the result is OK. */
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
