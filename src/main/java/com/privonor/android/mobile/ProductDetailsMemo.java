/*
 * Caches ProductDetails per FetchedVirtualItem in a WeakHashMap guarded by a private lock. An
 * entry disappears once its key is no longer strongly reachable elsewhere. Only successful builds
 * are cached, so a BillingResult failure is rebuilt on the next call.
 */
package com.privonor.android.mobile;

import java.util.Map;
import java.util.WeakHashMap;

final class ProductDetailsMemo {

    private final Map<FetchedVirtualItem, ProductDetails> memo;

    private final Object memoLock;

    ProductDetailsMemo() {

        memo = new WeakHashMap<>();
        memoLock = new Object();
    }

    Either<BillingResult, ProductDetails> getOrBuild(FetchedVirtualItem product) {

        ProductDetails details;
        // The lock covers only the map read and write, not the build. Two threads missing the same
        // item can therefore both build it, and the later put wins.
        synchronized(memoLock) {
            details = memo.get(product);
        }
        if(details != null) {

            if(Logger.isAllowed(LogLevel.DEBUG)) {

                Logger.debug("[ProductDetailsMemo] hit (sku=%s)", product.getVirtualItem().getSku());
            }

            return Either.right(details);
        }

        Either<BillingResult, ProductDetails> maybe = ProductDetails.fromFetchedVirtualItem(product);
        maybe.ifRight(dets -> {

            synchronized(memoLock) {
                memo.put(product, dets);
            }
            if(Logger.isAllowed(LogLevel.DEBUG)) {

                Logger.debug("[ProductDetailsMemo] stored (sku=%s)", product.getVirtualItem().getSku());
            }
        });

        return maybe;
    }
}
