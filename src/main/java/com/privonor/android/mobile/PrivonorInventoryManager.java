/*
 * Binds inventory calls to the one project given at construction: each method passes that project,
 * the caller's token, its other arguments and the executor to InventoryApi.Api, and returns the
 * Api's future unchanged, with errors on the left.
 */
package com.privonor.android.mobile;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

/** The user's inventory of one project, read and consumed with the caller's token. */
final class PrivonorInventoryManager {
    private final ProjectId projectId;
    private final InventoryApi.Api api;

    PrivonorInventoryManager(ProjectId projectId, PrivonorApiAnalytics analytics) {
        this.projectId = projectId;
        // Each manager builds its own Api around the analytics object it is given.
        this.api = new InventoryApi.Api(analytics);
    }

    CompletableFuture<Either<Error, InventoryApi.Inventory>> queryInventoryAsync(
        AuthToken token, int limit, int offset, ExecutorService executorService
    ) {
        return api.queryInventoryAsync(projectId, token, limit, offset, executorService);
    }

    /**
     * The boxed quantity and the instance id are passed on as given, without checks here.
     */
    CompletableFuture<Either<Error, Unit>> consumeItemAsync(
        AuthToken token, String sku, Long quantity, String instanceId, ExecutorService executorService
    ) {
        return api.consumeItemAsync(projectId, token, sku, quantity, instanceId, executorService);
    }

    CompletableFuture<Either<Error, InventoryApi.VirtualBalance>> queryVirtualBalanceAsync(
        AuthToken token, ExecutorService executorService
    ) {
        return api.queryVirtualBalanceAsync(projectId, token, executorService);
    }
}
