/*
 * Wraps a Google Play BillingClient, turning the startConnection callback into a CompletableFuture
 * and logging any exception from endConnection instead of throwing it.
 */
package com.privonor.android.mobile;

import java.util.concurrent.CompletableFuture;

final class GooglePlayBillingClient {

    private final com.android.billingclient.api.BillingClient billingClient;

    public GooglePlayBillingClient(com.android.billingclient.api.BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    public CompletableFuture<GooglePlayBillingResult> connect(CachedTrigger onDisconnectedTrigger) {
        // Adapts a CachedTrigger to the Runnable overload, so each service disconnect calls
        // trigger.
        return connect(onDisconnectedTrigger::trigger);
    }

    public com.android.billingclient.api.BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Exceptions are logged rather than thrown, so shutdown can run in cleanup code without
     * failing it.
     */
    public void shutdown() {
        try {
            billingClient.endConnection();
        } catch (Exception exception) {
            Logger.errorD("Caught an exception while shutting down a Google Play billing client", exception);
        }
    }

    /**
     * The future completes with the first setup result. A disconnect only runs onDisconnected and
     * does not complete the future, and a later setup callback leaves an already completed future
     * unchanged.
     */
    public CompletableFuture<GooglePlayBillingResult> connect(Runnable onDisconnected) {
        final CompletableFuture<GooglePlayBillingResult> future = new CompletableFuture<>();
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
                future.complete(GooglePlayBillingResult.of(result));
            }

            @Override
            public void onBillingServiceDisconnected() {
                onDisconnected.run();
            }
        });
        return future;
    }
}
