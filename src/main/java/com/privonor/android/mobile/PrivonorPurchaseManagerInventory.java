/*
 * Restores purchases from an inventory service and consumes them through it. query sends the
 * "virtual_currency" product type to a balance lookup and every other type to a paged inventory
 * listing. Each path retries under the caller's policy and turns the results into synthetic
 * Purchase objects through createBatchedPurchase. consume asks the same inventory manager to
 * deduct a quantity. completeBillingFlow pulls the invoice id from a payment result and resolves
 * bundle contents before handing off to a callback. A StartStopWatch is created only when a finish
 * callback is supplied, and that callback receives it once the work ends.
 */
package com.privonor.android.mobile;

import com.privonor.android.payments.XPayments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

final class PrivonorPurchaseManagerInventory extends PrivonorPurchaseManager {

    /**
     * At or above this quantity an item is kept as one batch even when splitting is on: 99 units
     * give 99 single-unit purchases, while 100 give one purchase of 100.
     */
    private final static int HARD_SPLIT_QUANTITY_CAP_PER_SKU = 100;

    private final int maxItemsPerPage;
    /**
     * When true, each inventory item becomes exactly one purchase carrying its whole quantity,
     * whatever the cap.
     */
    private final boolean collapseRestoredMultiUnitPurchases;
    /**
     * Consulted before each page request with the page offset and size; returning true ends paging
     * early.
     */
    private final ICheckIfInterruptedCallback checkIfInterruptedCallback;
    private final PrivonorInventoryManager inventoryManager;

    interface ICheckIfInterruptedCallback {
        boolean onCheckIfInterrupted(int offset, int limit, String source);
    }

    PrivonorPurchaseManagerInventory(int maxItemsPerPage, boolean collapseRestoredMultiUnitPurchases, ICheckIfInterruptedCallback checkIfInterruptedCallback, PrivonorInventoryManager inventoryManager) {
        this.maxItemsPerPage = maxItemsPerPage;
        this.collapseRestoredMultiUnitPurchases = collapseRestoredMultiUnitPurchases;
        this.checkIfInterruptedCallback = checkIfInterruptedCallback;
        this.inventoryManager = inventoryManager;
    }

    /**
     * The id depends only on the SKU and the batch index, so restoring the same split again
     * reproduces the same order and invoice ids. The mask keeps the low 31 bits, so the id fits
     * the positive int range. A missing signature yields a Left holding a BillingResult; otherwise
     * the Either from Purchase.createForPrivonor is returned as it is, with origin
     * INVENTORY_RESTORE and a purchase time of 0.
     */
    private static Either<BillingResult, Purchase> createBatchedPurchase(NonEmptyString sku, int quantity, int index) {
        // Stable, non-negative id derived from the SKU and the batch index; used as both order and invoice id
        final long id = HashUtils.computeStableHash64(sku.getString() + ":" + index) & 0x7FFFFFFF;
        return Either.ofNullable(Purchase.generateSignature(id, id), () -> {
            return Error.of("Failed to generate a signature (sku=%s order_id=%d invoice_id=%d quantity=%d)", sku, id, id, quantity).toBillingResult();
        }).flatMapRight(signature -> {
            return Purchase.createForPrivonor(sku, quantity, Purchase.Origin.INVENTORY_RESTORE, 0, signature, id, id, null, null, null, null, null, null);
        });
    }

    private CompletableFuture<Either<BillingResult, List<InventoryApi.InventoryItem>>> fetchInventoryItemsAsync(AuthToken token, int maxItemsPerPage, BiFunction<Integer, Integer, Boolean> checkIfInterruptedCallback, ThreadPool threadPool, Consumer<StartStopWatch> finishCallback) {
        final StartStopWatch watch = (finishCallback != null) ? new StartStopWatch() : null;
        // Page size is clamped to 0..50: a maxItemsPerPage of 120 fetches 50 per page, and a
        // negative value becomes 0.
        final int limit = Math.max(0, Math.min(maxItemsPerPage, 50));
        // The page lambda can only answer continue or finished, so a failure is recorded here and
        // read after paging ends.
        final AtomicReference<Maybe<Error>> error = new AtomicReference<>(Maybe.none());
        return FutureUtils.map(PagedFetcher.fetch(limit, threadPool.getExecutorService(), (offset, size) -> {
            // Interruption is not an error: paging stops, and the items gathered so far are still
            // returned as a Right.
            if (checkIfInterruptedCallback.apply(offset, size)) {
                return CompletableFuture.completedFuture(PagedFetcher.FetchResult.forFinished());
            }
            return FutureUtils.map(inventoryManager.queryInventoryAsync(token, size, offset, threadPool.getExecutorService()), result -> {
                return (PagedFetcher.FetchResult) result.fold((Function<Error, PagedFetcher.FetchResult>) err -> {
                    Logger.errorD(err);
                    // Paging stops at this page, and the recorded error later replaces any items
                    // already collected, so a partial list is never returned.
                    error.set(Maybe.of(err));
                    return PagedFetcher.FetchResult.forFinished();
                }, (Function<InventoryApi.Inventory, PagedFetcher.FetchResult>) inv -> PagedFetcher.FetchResult.forContinue(inv.getItems()));
            }, threadPool.getExecutorService());
        }), r -> {
            // The watch is handed over unstopped; the callback is expected to stop it.
            if (finishCallback != null) {
                finishCallback.accept(watch);
            }
            // A recorded error takes precedence; otherwise an absent paging result becomes an
            // empty list.
            return (Either) error.get().fold((Function<Error,Either>) (err) -> {
                return Either.left(err.toBillingResult());
            }, () -> Either.right(r.orElseGet(Collections::emptyList)));
        }, threadPool.getExecutorService());
    }

    /**
     * With an invoice id, the order's SKU is resolved to bundle contents asynchronously and the
     * callback builds the result; an exception thrown by the callback becomes a Left. Without an
     * invoice id, an already completed future carrying a Left is returned. The outer catch covers
     * exceptions thrown synchronously while extracting the id or starting the resolve.
     */
    @Override
    public CompletableFuture<Optional<Either<BillingResult, List<Purchase>>>> completeBillingFlow(XPayments.Result paymentResult, OrderInfo orderInfo, IBundleContentResolver bundleContentResolver, ICreateBillingFlowResultCallback createBillingFlowResultCallback, ThreadPool threadPool) {
        final Function<Error, Optional<Either<BillingResult, List<Purchase>>>> makeError = (err) -> {
            return Optional.of(Either.left(err.toBillingResult()));
        };
        try {
            return PrivonorUtils.extractInvoiceIdFromResult(paymentResult).fold((invoiceId) -> {
                return FutureUtils.map(bundleContentResolver.resolveBundleContentsAsync(orderInfo.skuNe), items -> {
                    try {
                        return Optional.of(createBillingFlowResultCallback.onCreateBillingFlowResult(orderInfo, invoiceId, items));
                    } catch (Exception err) {
                        return makeError.apply(Error.of(err, "Failed to build the billing flow result (sku=%s order_id=%d)", orderInfo.skuNe, orderInfo.orderId));
                    }
                }, threadPool.getExecutorService());
            }, () -> {
                return FutureUtils.completed(makeError.apply(Error.of("Payment result doesn't have a valid invoice ID (sku=%s order_id=%d)", orderInfo.skuNe, orderInfo.orderId)));
            });
        } catch (Exception err) {
            return FutureUtils.completed(makeError.apply(Error.of(err, "Failed to complete the billing flow (sku=%s order_id=%d)", orderInfo.skuNe, orderInfo.orderId)));
        }
    }

    /**
     * The whole consume request is repeated according to retryPolicy. On success the Right echoes
     * the same decoded token the caller passed in. The finish callback runs after the retries
     * settle, whether the final result is a success or a failure.
     */
    @Override
    public CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> consume(AuthToken token, ConsumeParams consumeParams, DecodedPurchaseToken decodedPurchaseToken, AsyncRetryScheduler.RetryPolicy retryPolicy, ThreadPool threadPool, Consumer<StartStopWatch> finishCallback) {
        final StartStopWatch watch = (finishCallback != null) ? new StartStopWatch() : null;
        return FutureUtils.map(FutureUtils.runWithRetry(() -> {
            // Consumes the quantity carried by an Privonor token, or 1 for any other token.
            return FutureUtils.<Either<Error, Unit>, Either<BillingResult, DecodedPurchaseToken>>map(inventoryManager.consumeItemAsync(token, decodedPurchaseToken.getSkuNe().getString(), decodedPurchaseToken.asPrivonor().map(privonor -> (long) privonor.getQuantity()).orElse((long)1), null, threadPool.getExecutorService()), result -> {
                return (Either) result.fold((Function<Error, Either>) err -> {
                    Logger.errorD(err);
                    return Either.left(err.toBillingResult());
                }, (Function<Unit, Either>) unit -> Either.right(decodedPurchaseToken));
            }, threadPool.getExecutorService());
        }, retryPolicy, threadPool.getExecutorService()), r -> {
            if (finishCallback != null) {
                finishCallback.accept(watch);
            }
            return r;
        }, threadPool.getExecutorService());
    }

    private CompletableFuture<Either<BillingResult, QueryResult>> queryInventory(AuthToken token, QueryPurchasesParams queryPurchasesParams, AsyncRetryScheduler.RetryPolicy retryPolicy, ThreadPool threadPool, Consumer<StartStopWatch> finishCallback) {
        final StartStopWatch watch = (finishCallback != null) ? new StartStopWatch() : null;
        return FutureUtils.mapRight(FutureUtils.runWithRetry(() -> {
            // Each page check is tagged with this class name as its source.
            return fetchInventoryItemsAsync(token, maxItemsPerPage, (offset, limit) -> {
                return checkIfInterruptedCallback.onCheckIfInterrupted(offset, limit, "PrivonorPurchaseManagerInventory");
            }, threadPool, (watch != null) ? w -> {w.stop("[PrivonorPurchaseManagerInventory] Fetched inventory items", Logger::verbose);} : null);
        }, retryPolicy, threadPool.getExecutorService()), items -> {
            final StartStopWatch loadWatch = (watch != null) ? new StartStopWatch() : null;
            Logger.debug(String.format("[PrivonorPurchaseManagerInventory] Filtering purchases fetch request (type=%s)", queryPurchasesParams.getProductType()));
            // Lists above 256 items are filtered in parallel; collecting from an ordered list
            // stream still keeps the inventory order in the result.
            Stream<InventoryApi.InventoryItem> stream = (items.size() > 256) ? items.parallelStream() : items.stream();
            final List<Purchase> purchases = stream.filter(item -> {
                // Time-limited items are left out of restore entirely.
                if (item.getVirtualItemType().contains(type -> type == InventoryApi.VirtualItemType.TIME_LIMITED_ITEM))
                    return false;
                // An item whose type is absent is treated as unsupported and skipped.
                return item.getType().fold(type -> {
                    if (type == InventoryApi.ItemType.VIRTUAL_CURRENCY) {
                        Logger.warn("[PrivonorPurchaseManagerInventory] The item inventory listed an owned virtual currency; skipping it, currency is restored from the balance endpoint (sku=%s)", item.getSku());
                        return false;
                    }
                    // Only items whose mapped product type equals the requested one are kept.
                    return type.getPrivonorItemType().getProductType().equals(queryPurchasesParams.getProductType());
                }, () -> {
                    Logger.warn("[PrivonorPurchaseManagerInventory] Skipping an inventory item of an unsupported type (sku=%s)", item.getSku());
                    return false;
                });
            }).map(item -> {
                // A SKU that is not a valid NonEmptyString yields no purchases for that item.
                return OptionalUtils.<NonEmptyString, List<Purchase>>fold(NonEmptyString.of(item.getSku()), sku -> {
                    // An absent quantity counts as a single unit.
                    final int quantity = item.getQuantity().map(Long::intValue).orElse(1);
                    int left = quantity;

                    // Split into single-unit purchases unless collapsing is enabled or the quantity reaches the cap
                    int maxQuantity = left;
                    if (!collapseRestoredMultiUnitPurchases) {
                        if (left < HARD_SPLIT_QUANTITY_CAP_PER_SKU) {
                            maxQuantity = 1;
                        } else {
                            Logger.warn("[PrivonorPurchaseManagerInventory] Purchase quantity (%d) for SKU '%s' exceeds hard split cap (%d); collapsing into a single batch.", quantity, sku, HARD_SPLIT_QUANTITY_CAP_PER_SKU);
                        }
                    }

                    // Capacity is the ceiling of left / maxQuantity: 5 units split one at a time
                    // reserve 5 slots, and collapsed they reserve 1.
                    final List<Integer> array = new ArrayList<>((left + maxQuantity - 1) / maxQuantity);
                    // Chunks of maxQuantity are cut until nothing is left: quantity 5 gives
                    // [1,1,1,1,1] when split and [5] when collapsed.
                    while (left > 0) {
                        int quantityWithinRange = Math.min(maxQuantity, left);
                        left -= quantityWithinRange;
                        array.add(quantityWithinRange);
                    }
                    // Each chunk's position becomes the batch index, so every split purchase of
                    // one SKU gets its own stable id.
                    return (List<Purchase>) ListUtils.collect(
                            IntStream.range(0, array.size())
                                    .boxed().collect(Collectors.toList()),
                            index -> {
                                return createBatchedPurchase(sku, array.get(index), index).mapRight(Maybe::of);
                            }).getRightOr(result -> {
                                Logger.errorD(String.format("[PrivonorPurchaseManagerInventory] Failed to create a purchase, while fetching the inventory (sku=%s): %s", sku, result));
                                return Collections.emptyList();
                            });
                }, Collections::emptyList);
            }).flatMap(Collection::stream).collect(Collectors.toList());
            // Processing time is measured separately from fetch time, which the fetch callback
            // already logged.
            if (loadWatch != null)
                loadWatch.stop("[PrivonorPurchaseManagerInventory] Processed inventory items", Logger::verbose);
            if (finishCallback != null)
                finishCallback.accept(watch);
            return new QueryResult(purchases);
        }, threadPool.getExecutorService());
    }

    /**
     * Virtual currency is restored from the balance endpoint rather than the item listing. Each
     * balance entry becomes at most one purchase whose quantity is the balance amount.
     */
    private CompletableFuture<Either<BillingResult, QueryResult>> queryVirtualBalance(AuthToken token, AsyncRetryScheduler.RetryPolicy retryPolicy, ThreadPool threadPool, Consumer<StartStopWatch> finishCallback) {
        final StartStopWatch watch = (finishCallback != null) ? new StartStopWatch() : null;
        return FutureUtils.mapRight(FutureUtils.<InventoryApi.VirtualBalance>runWithRetry(() -> {
            return FutureUtils.<Either<Error, InventoryApi.VirtualBalance>, Either<BillingResult, InventoryApi.VirtualBalance>>map(inventoryManager.queryVirtualBalanceAsync(token, threadPool.getExecutorService()), balanceResult -> {
                return (Either) balanceResult.fold((Function<Error,Either>) (err) -> {
                    Logger.errorD(err);
                    return Either.left(err.toBillingResult());
                }, (Function<InventoryApi.VirtualBalance, Either>) Either::right);
            }, threadPool.getExecutorService());
        }, retryPolicy, threadPool.getExecutorService()), (InventoryApi.VirtualBalance balance) -> {
            final StartStopWatch loadWatch = (watch != null) ? new StartStopWatch() : null;
            Logger.debug("[PrivonorPurchaseManagerInventory] Mapping virtual currency balance to purchases (item_count=%d)", balance.getItems().size());
            final List<Purchase> purchases = balance.getItems().stream().map(balanceItem -> {
                return NonEmptyString.of2(balanceItem.getSku()).<List<Purchase>>fold(sku -> {
                    final long amount = balanceItem.getAmount();
                    // Zero or negative balances are skipped, so they never become a purchase.
                    if (amount <= 0) {
                        Logger.debug("[PrivonorPurchaseManagerInventory] Skipping a non-positive virtual balance (sku=%s amount=%d)", sku, amount);
                        return Collections.emptyList();
                    }
                    final int quantity;
                    // Amounts beyond int range are clamped: 3,000,000,000 becomes 2147483647.
                    if (amount > Integer.MAX_VALUE) {
                        Logger.warn("[PrivonorPurchaseManagerInventory] Virtual balance for SKU '%s' (%d) exceeds %d; clamping.", sku, amount, Integer.MAX_VALUE);
                        quantity = Integer.MAX_VALUE;
                    } else {
                        quantity = (int)amount;
                    }
                    // Index 0 is always used here, so the purchase id depends on the SKU alone.
                    return createBatchedPurchase(sku, quantity, 0).<List<Purchase>>fold(err -> {
                        Logger.errorD(String.format("[PrivonorPurchaseManagerInventory] Failed to create a purchase, while fetching the virtual balance (sku=%s): %s", sku, err));
                        return Collections.emptyList();
                    }, Collections::singletonList);
                }, Collections::emptyList);
            }).flatMap(Collection::stream).collect(Collectors.toList());
            if (loadWatch != null)
                loadWatch.stop("[PrivonorPurchaseManagerInventory] Processed virtual balance", Logger::verbose);
            if (finishCallback != null)
                finishCallback.accept(watch);
            return new QueryResult(purchases);
        }, threadPool.getExecutorService());
    }

    /**
     * The product type string alone selects the source: "virtual_currency" reads balances, and
     * every other type reads the item inventory filtered by that type.
     */
    @Override
    public CompletableFuture<Either<BillingResult, QueryResult>> query(AuthToken token, QueryPurchasesParams queryPurchasesParams, AsyncRetryScheduler.RetryPolicy retryPolicy, ThreadPool threadPool, Consumer<StartStopWatch> finishCallback) {
        if ("virtual_currency".equals(queryPurchasesParams.getProductType())) {
            return queryVirtualBalance(token, retryPolicy, threadPool, finishCallback);
        }
        return queryInventory(token, queryPurchasesParams, retryPolicy, threadPool, finishCallback);
    }
}
