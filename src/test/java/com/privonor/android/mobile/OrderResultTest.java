/*
 * Checks how BillingClientImplPrivonor.toBillingFlowResult turns an order, an id and optional
 * bundle details into the purchase list handed to the game. Bundle details come from parsing a
 * JSON catalog item and converting it through ProductDetails, the same path a fetched item takes.
 * Purchases are compared by summing quantities per first product id.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privonor.android.payments.data.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** A paid order turns into the purchases the game is granted: one, or a bundle's contents multiplied out. */
@RunWith(RobolectricTestRunner.class)
public class OrderResultTest {
    private static OrderInfo order(String sku, int quantity) {
        // Every order shares the same token, payload and account, so only the SKU and the quantity
        // vary between tests.
        return new OrderInfo(501L, new AccessToken("pay-token"), NonEmptyString.of(sku).get(), quantity,
            "payload-1", null, "account-9", null, ConfigWithoutIntegration.Payments.Activity.forWebView());
    }

    private static ProductDetails.BundleDetails bundle(String contentJson) throws Exception {
        final StoreApi.VirtualItem item = StoreApi.VirtualItem.parse(Json.of(new JSONObject(
            "{\"sku\":\"pack\",\"type\":\"bundle\",\"price\":{\"amount\":\"9.99\",\"currency\":\"USD\"},\"content\":" + contentJson + "}")))
            .getRightOrThrow();
        // The item is always the bundle pack priced 9.99 USD; only its content array comes from
        // the caller.
        return ProductDetails.fromFetchedVirtualItem(new FetchedVirtualItem(item, Locale.US)).getRightOrThrow().getBundleDetails();
    }

    private static Map<String, Integer> quantities(List<Purchase> purchases) {
        final Map<String, Integer> bySku = new TreeMap<>();
        // merge sums the quantities of repeated SKUs, so a grant split over several purchases
        // compares as one total.
        purchases.forEach(p -> bySku.merge(p.getProducts().get(0), p.getQuantity(), Integer::sum));
        return bySku;
    }

    @Test
    public void singleProductOrderGivesOnePurchaseWithTheOrdersDetails() {
        final List<Purchase> purchases = (List<Purchase>)
            BillingClientImplPrivonor.toBillingFlowResult(order("gold", 3), 77L, Maybe.none()).getRightOrThrow();
        assertEquals(1, purchases.size());
        assertEquals(Map.of("gold", 3), quantities(purchases));
        assertEquals("payload-1", purchases.get(0).getDeveloperPayload());
        assertEquals("account-9", purchases.get(0).getAccountIdentifiers().getObfuscatedAccountId());
    }

    @Test
    public void bundleOrderGrantsNestedContentsMultipliedByTheOrderQuantity() throws Exception {
        final ProductDetails.BundleDetails details = bundle(
            "[{\"sku\":\"gem\",\"type\":\"virtual_good\",\"quantity\":3},"
                + "{\"sku\":\"mini\",\"type\":\"bundle\",\"quantity\":2,\"content\":[{\"sku\":\"coin\",\"type\":\"virtual_currency\",\"quantity\":5}]}]");

        final List<Purchase> purchases = (List<Purchase>)
            BillingClientImplPrivonor.toBillingFlowResult(order("pack", 2), 78L, Maybe.of(details)).getRightOrThrow();

        // Order quantity 2 times gem 3 gives 6. Coin 5 inside mini 2, times order quantity 2,
        // gives 20. The nested bundle itself is not granted.
        assertEquals(Map.of("coin", 20, "gem", 6), quantities(purchases));
    }

    @Test
    public void bundleWithoutContentsOrWithABlankSkuIsAnErrorNotAnEmptyGrant() throws Exception {
        // An empty content array must give a Left rather than a successful empty list.
        assertTrue(BillingClientImplPrivonor.toBillingFlowResult(order("pack", 1), 79L, Maybe.of(bundle("[]"))).isLeft());
        // A content entry with no sku also fails the whole result.
        assertTrue(BillingClientImplPrivonor.toBillingFlowResult(order("pack", 1), 80L,
            Maybe.of(bundle("[{\"type\":\"virtual_good\",\"quantity\":1}]"))).isLeft());
    }
}
