/*
 * Turns purchase events from PrivonorEventManager into purchases that callers can query and
 * consume. A listener registered in the constructor passes live payment events to the
 * onEventConsumed callback when their invoice ID was first registered by completeBillingFlow.
 * query and consume both start by loading a per-user consume tally from ConsumedTallyStore, then
 * share one in-flight event fetch built by queryImpl. Consuming records each product of an event
 * and acknowledges the event to the event manager only after every product in it has been
 * consumed. The partial tally is saved after each change. stateLock guards the expected invoice
 * IDs and the shared fetch, and consumedEventsLock guards the tally.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import com.privonor.android.payments.XPayments;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The listener callback and future continuations run on threads other than the caller's, so every
 * mutable field below is read and written only while holding one of the two lock objects.
 */
final class PrivonorPurchaseManagerEvents extends PrivonorPurchaseManager {

    private final PrivonorEventManager eventManager;
    private final JWTCache jwtCache;
    private final ConsumedTallyStore tallyStore;

    /**
     * Non-null only when the config supplies a query profile for the time purchases are expected;
     * it is applied in completeBillingFlow and purged by the listener.
     */
    private final PrivonorEventManager.QueryProfileArgs expectedInvoiceIdsQueryProfileArgs;

    /**
     * The shared in-flight events query, or null when none is running. It is cleared on the main
     * thread after it completes, so calls that arrive before that clearing reuse the finished
     * result.
     */
    private CompletableFuture<Either<BillingResult, QueryResultInternal>> purchasesFuture = null;
    /**
     * Invoice IDs registered by completeBillingFlow that no live payment event has matched yet;
     * guarded by stateLock.
     */
    private final Set<Long> expectedInvoiceIds = new HashSet<>();
    /**
     * All consume bookkeeping: acknowledged events, the per-event product tally and pending
     * acknowledgements; guarded by consumedEventsLock.
     */
    private final ConsumedEvents consumedEvents = new ConsumedEvents();

    /**
     * Guards consumedEvents, including its hydration flag and tally user ID.
     */
    private final Object consumedEventsLock = new Object();
    /**
     * Guards purchasesFuture and expectedInvoiceIds.
     */
    private final Object stateLock = new Object();

    PrivonorPurchaseManagerEvents(Config.Integration.Privonor.Events config, PrivonorEventManager eventManager, AppContext appContext, JWTCache jwtCache, Consumer<Either<Error, List<Purchase>>> onEventConsumed) {
        this.eventManager = eventManager;
        this.jwtCache = jwtCache;
        this.tallyStore = ConsumedTallyStore.of(appContext);

        // The profile name is a fixed internal string, so the apply and purge calls always refer
        // to the same profile.
        this.expectedInvoiceIdsQueryProfileArgs = config
            .getQueryProfileIfExpectingPurchases()
            != null
            ? new PrivonorEventManager.QueryProfileArgs("__internal_expected_invoice_ids_query_profile__", config.getQueryProfileIfExpectingPurchases())
            : null;

        // The listener returns empty for events it ignores and CONSUME for mangled payment events.
        // It returns HANDLED for every payment event, expected or not, and those events are only
        // consumed later through consumeEvent in recordAndMaybeAck.
        eventManager.addListener(event -> {
            PrivonorEvent.Payment paymentEvent;
            if (event instanceof PrivonorEvent.Payment) {
                paymentEvent = (PrivonorEvent.Payment) event;
            } else if (event instanceof PrivonorEvent.OrderPaid) {
                // An OrderPaid event wraps a payment event and is unwrapped here, so both kinds go
                // through the same path.
                paymentEvent = ((PrivonorEvent.OrderPaid) event).getEvent();
            } else if (event instanceof PrivonorEvent.PaymentMangled) {
                // Mangled purchase events are consumed right away
                Logger.debug(StringUtils.format("[PrivonorPurchaseManagerEvents] Found a mangled purchase event, consuming it right away (id=%d): %s", event.getId(), event.getJson()));
                return Optional.of(PrivonorEventManager.ListenerResult.CONSUME);
            } else {
                paymentEvent = null;
            }

            if (paymentEvent == null) {
                // Event we are not interested in
                return Optional.empty();
            }

            Optional<Long> invoiceId = paymentEvent.getInvoiceId();
            boolean expected;
            if (invoiceId.isPresent()) {
                // Removing the ID lets each registered invoice ID match at most one live event; a
                // second event with the same ID finds it gone and counts as unexpected.
                expected = OptionalUtils.contains(invoiceId, expectedInvoiceId -> {
                    synchronized (stateLock) {
                        boolean expectedInvoiceIdsWereEmpty = expectedInvoiceIds.isEmpty();
                        boolean result = expectedInvoiceIds.remove(expectedInvoiceId);
                        // The profile is purged only when the set goes from non-empty to empty.
                        // For example, with {5} registered, event 5 empties the set and purges; a
                        // later event 9 finds the set already empty and purges nothing.
                        if (expectedInvoiceIdsQueryProfileArgs != null && !expectedInvoiceIdsWereEmpty && expectedInvoiceIds.isEmpty()) {
                            Logger.debug("[PrivonorPurchaseManagerEvents] Not expecting any invoice IDs anymore, disabling the special events query profile..");
                            eventManager.purgeQueryProfile(expectedInvoiceIdsQueryProfileArgs);
                        }
                        return result;
                    }
                });
            }
            else {
                // Free purchase without an invoice ID, accepted only if external handling is enabled
                expected = config.isExternalFreePurchaseHandlingEnabled();
            }

            // The purchases are extracted with origin LIVE, and the whole Either, error included,
            // is passed to the callback on the main thread.
            if (expected) {
                PrivonorEvent.Payment paymentEventFinal = paymentEvent;
                MainThreadScheduler.schedule(() -> {
                    // Deliver the live purchases on the main thread
                    onEventConsumed.accept(paymentEventFinal.toPurchases(Purchase.Origin.LIVE));
                });
            } else {
                // Unexpected payment events are only logged here; they stay available to query as
                // restored purchases.
                Logger.debug(StringUtils.format("[PrivonorPurchaseManagerEvents] Received an event '%s' (id=%d), but it's not expected, skipping..", PrivonorEvent.Payment.class.getSimpleName(), paymentEvent.getId()));
            }

            return Optional.of(PrivonorEventManager.ListenerResult.HANDLED);
        });
    }

    /**
     * Decodes the auth token through jwtCache and takes its "sub" claim as the user ID. A decode
     * failure or a claim that can't be wrapped as NonEmptyString yields a Left error.
     */
    private Either<Error, NonEmptyString> extractUserIdFromAuthToken(AuthToken authToken) {
        return authToken.getValue()
            .decode(jwtCache)
            .flatMapRight(jwt -> NonEmptyString.of(jwt.getJson().optString("sub"), () -> Error.of("Couldn't extract user ID from auth token")));
    }

    /**
     * Loads the persisted tally at most once per instance on the pool's executor. The flag is set
     * even when the user ID can't be extracted; in that case tallyUserId stays null, nothing is
     * loaded or saved later, and no retry happens. The result is always Right, so a failure here
     * never blocks query or consume.
     */
    private CompletableFuture<Either<BillingResult, Unit>> hydrateTally(
        AuthToken authToken,
        ThreadPool threadPool
    ) {
        return FutureUtils.async(() -> {
            synchronized (consumedEventsLock) {
                if (!consumedEvents.tallyHydrated) {
                    extractUserIdFromAuthToken(authToken)
                        .mapRight(NonEmptyString::toString)
                        .voidFold(
                            error -> Logger.error("[PrivonorPurchaseManagerEvents] %s", error),
                            tallyUserId -> {
                                consumedEvents.tallyUserId = tallyUserId;
                                ProjectId projectId = eventManager.getProjectId();
                                if (projectId != null) {
                                    // putAll overwrites any in-memory entry with the same event ID
                                    // with the stored product set.
                                    Map<Integer, Set<String>> persistedTally = tallyStore.load(projectId, tallyUserId);
                                    consumedEvents.consumedSkusById.putAll(persistedTally);
                                    Logger.debug("[PrivonorPurchaseManagerEvents] Hydrated %d partial consume-tally event(s) from the durable store (eventIds=%s)", persistedTally.size(), persistedTally.keySet());
                                }
                            }
                        );
                    // Set after the attempt, whether or not it succeeded, so later calls skip
                    // straight to the Right result.
                    consumedEvents.tallyHydrated = true;
                }
            }
            return Either.rightUnit();
        }, threadPool.getExecutorService());
    }

    /**
     * Saves the partial tally under the hydrated user and the current project. Without either of
     * them it does nothing, so before a successful hydration no tally is written.
     */
    private void persistTally() {
        synchronized (consumedEventsLock) {
            if (consumedEvents.tallyUserId == null) {
                // No user to persist the tally for
                return;
            }
            ProjectId projectId = eventManager.getProjectId();
            if (projectId == null) {
                return;
            }
            // Persist only the incomplete tally events, i.e. the events which were not fully consumed yet
            Map<Integer, Set<String>> incompleteTally = consumedEvents.consumedSkusById.entrySet().stream()
                .filter(entry -> !consumedEvents.pendingConsumeFuturesById.containsKey(entry.getKey()))
                .filter(entry -> !consumedEvents.consumedIds.contains(entry.getKey()))
                .collect(MapUtils.toMap());
            tallyStore.save(projectId, consumedEvents.tallyUserId, incompleteTally);
            Logger.debug("[PrivonorPurchaseManagerEvents] Persisted %d incomplete consume-tally event(s) (eventIds=%s)", incompleteTally.size(), incompleteTally.keySet());
        }
    }

    /**
     * Starts a fetch only when none is shared yet. Concurrent callers get the same future, so the
     * event manager is asked once per burst of calls.
     */
    private CompletableFuture<Either<BillingResult, QueryResultInternal>> queryImpl(ThreadPool threadPool) {
        synchronized (stateLock) {
            CompletableFuture<Either<BillingResult, QueryResultInternal>> query = purchasesFuture;
            if (query == null) {
                // The event manager's Error is mapped to BillingResult first, so a fetch failure
                // reaches the caller as a Left and skips the assembly below.
                query = FutureUtils.flatMapRight(FutureUtils.mapLeft(eventManager.getEvents(), Error::toBillingResult, threadPool.getExecutorService()), (events) -> {
                    try {
                        QueryResultInternal queryResult = new QueryResultInternal(
                            events.stream()
                                .flatMap(event -> {
                                    PrivonorEvent.Payment paymentEvent;
                                    if (event instanceof PrivonorEvent.Payment) {
                                        paymentEvent = (PrivonorEvent.Payment) event;
                                    } else if (event instanceof PrivonorEvent.OrderPaid) {
                                        paymentEvent = ((PrivonorEvent.OrderPaid) event).getEvent();
                                    } else {
                                        paymentEvent = null;
                                    }

                                    if (paymentEvent == null) {
                                        // Event we are not interested in
                                        return Stream.empty();
                                    }

                                    // Events are restored with origin EVENTS_RESTORE. An event
                                    // whose purchases can't be extracted is logged and dropped,
                                    // and NonEmptyList.of drops events with no purchases, so every
                                    // value in the result map is non-empty.
                                    return paymentEvent.toPurchases(Purchase.Origin.EVENTS_RESTORE)
                                        .fold(
                                            error -> {
                                                // Log and skip events whose purchases couldn't be extracted
                                                Logger.errorD(error);
                                                return Stream.empty();
                                            },
                                            purchases -> NonEmptyList.of(purchases)
                                                .map(purchasesList -> Map.entry(paymentEvent.getId(), purchasesList))
                                                .stream()
                                        );
                                })
                                .collect(MapUtils.toMap())
                        );
                        // An event that is gone from the fetch, or that was dropped above for
                        // having no usable purchases, loses its consumed flag and its product
                        // tally here.
                        synchronized (consumedEventsLock) {
                            // Drop tally entries of events which no longer exist
                            Set<Integer> existingEventIds = queryResult.purchasesByEventId.keySet();
                            consumedEvents.consumedIds.removeIf(consumedEventId -> !existingEventIds.contains(consumedEventId));
                            consumedEvents.consumedSkusById.keySet().removeIf(consumedEventId -> !existingEventIds.contains(consumedEventId));
                        }
                        // Saved after pruning, so the store also stops holding tallies for events
                        // that no longer exist.
                        persistTally();
                        return FutureUtils.<BillingResult, QueryResultInternal>completedAsRight(queryResult);
                    } catch (Exception e) {
                        return FutureUtils.<BillingResult, QueryResultInternal>completedAsLeft(Error.of(e, "Failed to assemble the purchases query result").toBillingResult());
                    }
                }, threadPool.getExecutorService());
                // Stored while stateLock is still held, so a concurrent caller either sees this
                // future or starts after it has been published.
                purchasesFuture = query;
                CompletableFuture<Either<BillingResult, QueryResultInternal>> queryForOnCompleted = query;
                // On completion, success or Left alike, the shared future is cleared on the main
                // thread so that the next call fetches fresh events. A mismatch is only logged,
                // and the field is cleared either way.
                FutureUtils.ifCompleted(query, result -> {
                    MainThreadScheduler.schedule(() -> {
                        synchronized (stateLock) {
                            if (purchasesFuture != queryForOnCompleted) {
                                Logger.errorD("[PrivonorPurchaseManagerEvents] Wrong purchases future");
                            }
                            purchasesFuture = null;
                        }
                    });
                }, threadPool.getExecutorService());
            }
            return query;
        }
    }

    /**
     * Records that sku of event eventId was consumed and acknowledges the event once every product
     * of its purchases has been recorded. It returns decodedToken on success, or the
     * acknowledgement's BillingResult when the acknowledgement fails.
     */
    private CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> recordAndMaybeAck(
        int eventId,
        String sku,
        NonEmptyList<Purchase> purchases,
        DecodedPurchaseToken decodedToken,
        ThreadPool threadPool
    ) {
        // Stays null when this call doesn't start an acknowledgement; the Pair carries the failure
        // result and whether this call added the sku.
        CompletableFuture<Either<Pair<BillingResult, Boolean>, Unit>> needsAckFuture = null;
        synchronized (consumedEventsLock) {
            if (consumedEvents.consumedIds.contains(eventId)) {
                // Already consumed before
                return FutureUtils.completedAsRight(decodedToken);
            } else if (consumedEvents.pendingConsumeFuturesById.containsKey(eventId)) {
                // Concurrently consuming right now
                CompletableFuture<Either<BillingResult, Unit>> future = consumedEvents.pendingConsumeFuturesById.get(eventId);
                // Joins the acknowledgement already running, so a failure of that acknowledgement
                // also reaches this caller as a Left.
                if (future != null) {
                    return FutureUtils.mapRight(
                        future,
                        __ -> decodedToken,
                        threadPool.getExecutorService()
                    );
                } else {
                    // How did it happen, it was just checked..
                    return FutureUtils.completedAsRight(decodedToken);
                }
            } else {
                // Not consumed til now, record that we tried to consume it with the particular product,
                // consume the event entirely if all of its products were tried to be consumed
                Set<String> consumedSkus = consumedEvents.consumedSkusById.computeIfAbsent(eventId, __ -> new HashSet<>());

                // The event's distinct products; purchases without a product don't count toward
                // completion.
                Set<String> skus = purchases.toList()
                    .stream()
                    .map(Purchase::getProduct)
                    .flatMap(Maybe::stream)
                    .collect(Collectors.toSet());

                // Tracks whether this call added the sku, so a failed acknowledgement removes only
                // what it added; a sku already loaded from the store stays.
                boolean isNewSku = consumedSkus.add(sku);

                // For example, event 7 with products {a,b}: consuming a leaves {a}, which is
                // saved, and the token is returned at once; consuming b makes {a,b}, which covers
                // all products, so consumeEvent(7) is issued.
                if (consumedSkus.containsAll(skus)) {
                    // All purchased products were consumed, acknowledge the event
                    CompletableFuture<Either<BillingResult, Unit>> future = FutureUtils.mapLeft(
                        eventManager.consumeEvent(eventId),
                        Error::toBillingResult,
                        threadPool.getExecutorService()
                    );
                    // Registered before the lock is released, so a concurrent call for the same
                    // event joins this future instead of issuing a second consumeEvent.
                    consumedEvents.pendingConsumeFuturesById.put(eventId, future);
                    needsAckFuture = FutureUtils.mapLeft(future, result -> Pair.create(result, isNewSku), threadPool.getExecutorService());
                }
            }
        }
        // Called after the lock is released. While the acknowledgement is pending, that event's
        // tally is left out of what is saved.
        persistTally();
        if (needsAckFuture != null) {
            // Map the acknowledge result to the decoded token on success,
            // roll the recorded product back if the acknowledge failed
            return FutureUtils.mapBoth(
                needsAckFuture,
                pair -> {
                    synchronized (consumedEventsLock) {
                        // For example, if consumeEvent(7) fails after b was added by this call,
                        // the tally goes back to {a}, which is saved, so a retry of b triggers a
                        // new acknowledgement.
                        if (pair.second) {
                            // The product was recorded by this call, undo it
                            Set<String> consumedSkus = consumedEvents.consumedSkusById.get(eventId);
                            if (consumedSkus != null) {
                                consumedSkus.remove(sku);
                            }
                        }
                        consumedEvents.pendingConsumeFuturesById.remove(eventId);
                    }
                    persistTally();
                    return pair.first;
                },
                __ -> {
                    // On success the event is marked consumed and its tally dropped. From then on
                    // query hides it and consume returns the token without acknowledging again.
                    synchronized (consumedEventsLock) {
                        consumedEvents.consumedIds.add(eventId);
                        consumedEvents.consumedSkusById.remove(eventId);
                        consumedEvents.pendingConsumeFuturesById.remove(eventId);
                    }
                    persistTally();
                    Logger.debug("[PrivonorPurchaseManagerEvents] Successfully consumed a purchase event (id=%d)", eventId);
                    return decodedToken;
                },
                threadPool.getExecutorService()
            );
        } else {
            // Partial progress: the product is recorded but the event is not acknowledged yet, so
            // the token is returned right away.
            return FutureUtils.completedAsRight(decodedToken);
        }
    }

    /**
     * Registers the invoice ID from the payment result as expected, so the listener passes on the
     * matching live event. The call itself returns no purchases, and the listener delivers them
     * through onEventConsumed.
     */
    @Override
    public CompletableFuture<Optional<Either<BillingResult, List<Purchase>>>> completeBillingFlow(
        XPayments.Result paymentResult,
        OrderInfo initOrderInfo,
        IBundleContentResolver bundleContentResolver,
        ICreateBillingFlowResultCallback cb,
        ThreadPool threadPool
    ) {
        synchronized (stateLock) {
            PrivonorUtils.extractInvoiceIdFromResult(paymentResult)
                .ifSome(expectedInvoiceId -> {
                    expectedInvoiceIds.add(expectedInvoiceId);
                });
            // When configured, the profile is applied on each call, even when no invoice ID could
            // be extracted from the result.
            if (expectedInvoiceIdsQueryProfileArgs != null) {
                Logger.debug("[PrivonorPurchaseManagerEvents] A new expected invoice ID has been registered, applying a special events query profile..");
                // Special events query mode should be enabled
                eventManager.applyQueryProfile(expectedInvoiceIdsQueryProfileArgs);
            }
        }
        return FutureUtils.completed(Optional.empty());
    }

    /**
     * Matches the decoded token to a restored purchase event and records its product via
     * recordAndMaybeAck. The tally is loaded first so that products consumed in an earlier session
     * count toward completing the event.
     */
    @Override
    public CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> consume(
        AuthToken authToken,
        ConsumeParams consumeParams,
        DecodedPurchaseToken decodedToken,
        AsyncRetryScheduler.RetryPolicy retryPolicy,
        ThreadPool threadPool,
        Consumer<StartStopWatch> sink
    ) {
        return FutureUtils.flatMapRight(
            // Hydrate the tally from the caller's auth token first
            hydrateTally(authToken, threadPool),
            __ -> OptionalUtils.fold(
                decodedToken
                    .asPrivonor()
                    .flatMap(decodedTokenPrivonor -> decodedTokenPrivonor
                        .getOriginalOrderId()
                        .map(originalOrderId -> new DecodedTokenWithOriginalOrderId(decodedTokenPrivonor, originalOrderId))
                    ),
                decodedTokenPrivonor -> {
                    long originalOrderId = decodedTokenPrivonor.originalOrderId;
                    Optional<Long> invoiceId = decodedTokenPrivonor.decodedToken.getInvoiceId();
                    String sku = decodedTokenPrivonor.decodedToken.getSkuNe().getString();
                    return FutureUtils.flatMapRight(
                        queryImpl(threadPool),
                        queryResult -> {
                            // Picks the first event with a purchase whose original order ID, order
                            // ID and product all match the token. The invoice and product values
                            // are read from the token once, outside the per-purchase check.
                            Optional<Map.Entry<Integer, NonEmptyList<Purchase>>> maybeEntry = queryResult.purchasesByEventId.entrySet().stream()
                                .filter(
                                    entry -> entry.getValue()
                                        .toList()
                                        .stream()
                                        .anyMatch(purchase -> {
                                            // Check the original order ID
                                            boolean originalOrderIdMatched = MiscUtils.parseLong(purchase.getOriginalOrderId())
                                                .contains(originalOrderId1 -> originalOrderId1.equals(originalOrderId));
                                            // An original order ID that doesn't parse as a long
                                            // never matches.
                                            if (!originalOrderIdMatched) {
                                                return false;
                                            }

                                            // Check the order ID
                                            boolean invoiceIdMatched = OptionalUtils.fold(
                                                invoiceId,
                                                invoiceId1 -> MiscUtils.parseLong(purchase.getOrderId())
                                                    .contains(invoiceId1::equals),
                                                // Without an invoice ID the purchase must have no order ID either
                                                () -> purchase.getOrderId() == null
                                            );
                                            if (!invoiceIdMatched) {
                                                return false;
                                            }

                                            return purchase.getProduct()
                                                .contains(sku::equals);
                                        })
                                )
                                .findFirst();
                            // With no matching event, the result is a Left that lists the
                            // identifiers tried, so the failure can be traced from the log.
                            return OptionalUtils.fold(
                                maybeEntry,
                                entry -> {
                                    int eventId = entry.getKey();
                                    NonEmptyList<Purchase> purchases = entry.getValue();
                                    return recordAndMaybeAck(eventId, sku, purchases, decodedToken, threadPool);
                                },
                                () -> {
                                    return FutureUtils.<BillingResult, DecodedPurchaseToken>completedAsLeft(
                                        Error.of(
                                            "Tried to consume an unknown purchase (originalOrderId=%d invoiceId=%s purchaseToken=%s free=%s)",
                                            originalOrderId,
                                            invoiceId.map(String::valueOf).orElse("n/a"),
                                            consumeParams.getPurchaseToken(),
                                            !invoiceId.isPresent()
                                        ).toBillingResult());
                                }
                            );
                        },
                        threadPool.getExecutorService()
                    );
                },
                () -> {
                    // Tokens that aren't Privonor tokens, or that lack an original order ID, fail
                    // here without fetching events.
                    return FutureUtils.<BillingResult, DecodedPurchaseToken>completedAsLeft(
                        Error.of(
                            "Expected a valid Privonor purchase token (purchaseToken=%s)",
                            consumeParams.getPurchaseToken()
                        ).toBillingResult()
                    );
                }
            ),
            threadPool.getExecutorService()
        );
    }

    /**
     * Returns the restored purchases that are still unconsumed, after loading the tally and
     * fetching events via the shared queryImpl future.
     */
    @Override
    public CompletableFuture<Either<BillingResult, QueryResult>> query(
        AuthToken authToken,
        QueryPurchasesParams queryParams,
        AsyncRetryScheduler.RetryPolicy retryPolicy,
        ThreadPool threadPool,
        Consumer<StartStopWatch> sink
    ) {
        return FutureUtils.flatMapRight(
            // Hydrate the tally from the caller's auth token first
            hydrateTally(authToken, threadPool),
            __ -> FutureUtils.mapRight(
                queryImpl(threadPool),
                queryResult -> {
                    // Reading the tally under the lock gives one consistent view of consumedIds
                    // and consumedSkusById while the list is built.
                    synchronized (consumedEventsLock) {
                        return new QueryResult(
                            queryResult.purchasesByEventId
                                .entrySet()
                                .stream()
                                .flatMap(idToPurchases -> {
                                    int eventId = idToPurchases.getKey();
                                    // Acknowledged events drop out entirely, even if the event
                                    // manager still returns them.
                                    if (consumedEvents.consumedIds.contains(eventId)) {
                                        // Already consumed
                                        return Stream.empty();
                                    } else {
                                        // Has some non-consumed purchases?
                                        Set<String> consumedSkus = Maybe.ofNullable(consumedEvents.consumedSkusById.get(eventId)).orElse(Collections.emptySet());

                                        Stream<Purchase> stream = idToPurchases.getValue().toList().stream();
                                        // In a partly consumed event only the purchases whose
                                        // product is in the tally are removed. For example, with
                                        // {a} recorded for an event with products a and b, only
                                        // the b purchase is listed.
                                        if (!consumedSkus.isEmpty()) {
                                            stream = stream
                                                .filter(purchase -> !purchase
                                                    .getProduct()
                                                    .contains(consumedSkus::contains)
                                                );
                                        }
                                        return stream;
                                    }
                                })
                                .collect(Collectors.toList())
                        );
                    }
                },
                threadPool.getExecutorService()
            ),
            threadPool.getExecutorService()
        );
    }

    /**
     * Restored purchases keyed by event ID, so consume can find the event that a token belongs to.
     */
    private static final class QueryResultInternal {
        public final Map<Integer, NonEmptyList<Purchase>> purchasesByEventId;

        public QueryResultInternal(Map<Integer, NonEmptyList<Purchase>> purchasesByEventId) {
            this.purchasesByEventId = purchasesByEventId;
        }
    }

    /**
     * Bookkeeping for consumption, always read and written under consumedEventsLock.
     */
    private static final class ConsumedEvents {
        /**
         * Event IDs whose acknowledgement succeeded.
         */
        public final Set<Integer> consumedIds = new HashSet<>();
        /**
         * Products recorded per event that is not yet acknowledged; this is the part saved to the
         * store.
         */
        public final Map<Integer, Set<String>> consumedSkusById = new HashMap<>();
        /**
         * Acknowledgements in flight, each removed when its future completes, whether it succeeded
         * or failed.
         */
        public final Map<Integer, CompletableFuture<Either<BillingResult, Unit>>> pendingConsumeFuturesById = new HashMap<>();
        /**
         * Set once the first hydration attempt has finished.
         */
        public boolean tallyHydrated = false;
        /**
         * User under which the tally is loaded and saved; null disables saving.
         */
        public String tallyUserId = null;
    }

    /**
     * Pairs a Privonor token with the original order ID taken from it, so the matching code reads
     * that value once.
     */
    private static final class DecodedTokenWithOriginalOrderId {
        public final DecodedPurchaseTokenPrivonor decodedToken;
        public final long originalOrderId;

        public DecodedTokenWithOriginalOrderId(DecodedPurchaseTokenPrivonor decodedToken, long originalOrderId) {
            this.decodedToken = decodedToken;
            this.originalOrderId = originalOrderId;
        }
    }
}
