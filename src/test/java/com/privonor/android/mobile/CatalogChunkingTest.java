/*
 * Exercises ChunkedSkuFetcher against in-test backends that record each request and answer from
 * the SKUs they were asked for. The fetch helper builds a fetcher with a chunk size of 50 over a
 * four-thread pool, runs it, and waits up to 10 seconds for the per-SKU map. Each entry in that
 * map is either a Left with its chunk's error or a Right holding the item or none.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Catalog queries go out in chunks of at most 50 SKUs; each SKU gets its item, none, or its chunk's error. */
@RunWith(RobolectricTestRunner.class)
public class CatalogChunkingTest {
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * A LinkedHashSet keeps insertion order, so sku_0 to sku_49 form the first chunk in the tests
     * below.
     */
    private static Set<String> skus(int count) {
        final Set<String> skus = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            skus.add("sku_" + i);
        }
        return skus;
    }

    private Map<String, Either<Error, Maybe<String>>> fetch(
        Set<String> skus, ChunkedSkuFetcher.PerChunkFetch<String> backend
    ) throws Exception {
        // The items here are the SKU strings themselves, so the identity function maps each
        // returned item back to its SKU.
        return new ChunkedSkuFetcher<>(backend, sku -> sku, 50, 2, null, executor)
            .fetch(skus)
            .get(10, TimeUnit.SECONDS);
    }

    @Test
    public void splitsIntoChunksOfAtMostFiftyAndResolvesEverySku() throws Exception {
        // Requests may arrive on the pool's threads, so the sizes go into a synchronized list.
        final List<Integer> requestSizes = Collections.synchronizedList(new ArrayList<>());
        final Map<String, Either<Error, Maybe<String>>> result = fetch(skus(120), chunk -> {
            requestSizes.add(chunk.size());
            return FutureUtils.completedAsRight(new ChunkedSkuFetcher.Page<>(new ArrayList<>(chunk), false));
        });

        // 120 SKUs split into 50, 50 and 20, so exactly one request differs from 50 and it holds
        // 20.
        assertEquals(Collections.singletonList(20), requestSizes.stream().filter(n -> n != 50).collect(Collectors.toList()));
        assertEquals(3, requestSizes.size());
        assertEquals(120, result.size());
        assertEquals("sku_119", result.get("sku_119").getRight().orElse(null));
    }

    @Test
    public void unknownSkusAreAbsentAndAFailedChunkFailsOnlyItsOwnSkus() throws Exception {
        final Map<String, Either<Error, Maybe<String>>> result = fetch(skus(60), chunk -> {
            // With 60 SKUs the second chunk is sku_50 to sku_59. Failing on sku_55 therefore fails
            // all ten of them, while the first chunk still resolves.
            if (chunk.contains("sku_55")) {
                return FutureUtils.completedAsLeft(Error.of("store refused the request"));
            }
            // Leaving sku_7 out of an otherwise good page makes it a Right of none, not an error.
            final List<String> known = chunk.stream().filter(sku -> !sku.equals("sku_7")).collect(Collectors.toList());
            return FutureUtils.completedAsRight(new ChunkedSkuFetcher.Page<>(known, false));
        });

        assertTrue(result.get("sku_7").getRight().isNone());
        assertEquals("sku_8", result.get("sku_8").getRight().orElse(null));
        assertTrue(result.get("sku_55").isLeft());
        assertTrue(result.get("sku_50").isLeft());
    }

    @Test
    public void pagesOnWhileTheStoreHasMoreForUnresolvedSkus() throws Exception {
        final List<Integer> requestSizes = Collections.synchronizedList(new ArrayList<>());
        final Map<String, Either<Error, Maybe<String>>> result = fetch(skus(10), chunk -> {
            requestSizes.add(chunk.size());
            // The store answers at most 4 rows a page.
            final List<String> page = chunk.subList(0, Math.min(4, chunk.size()));
            // The 10 SKUs fit in one chunk. The first page returns sku_0 to sku_3 with more to
            // come. The next request holds the 6 unresolved SKUs, returns 4 of them and still has
            // more. The last request holds the 2 left, which fit with no further page.
            return FutureUtils.completedAsRight(new ChunkedSkuFetcher.Page<>(new ArrayList<>(page), chunk.size() > 4));
        });

        assertEquals(List.of(10, 6, 2), requestSizes);
        assertTrue(result.values().stream().allMatch(e -> e.getRight().isSome()));
    }
}
