package com.privonor.android.mobile;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/** Fetches items by SKU; each requested SKU maps to an error, a missing item, or the item. */
interface SkuFetcher<V> {
    CompletableFuture<Map<String, Either<Error, Maybe<V>>>> fetch(Set<String> skus);
}
