/*
 * Bundles one future for when a launch opens, another for when it closes, and the action that
 * closes it. Nothing here completes either future; close only runs the supplied action, and the
 * code that built the session decides what that does to the futures.
 */
package com.privonor.android.mobile;

import java.util.concurrent.CompletableFuture;

final class LaunchSession {
    private final CompletableFuture<Unit> openedFuture;
    private final CompletableFuture<Unit> closedFuture;
    private final Runnable closeAction;

    private LaunchSession(
            CompletableFuture<Unit> openedFuture,
            CompletableFuture<Unit> closedFuture,
            Runnable closeAction
    ) {
        this.openedFuture = openedFuture;
        this.closedFuture = closedFuture;
        this.closeAction = closeAction;
    }

    static LaunchSession of(
            CompletableFuture<Unit> openedFuture,
            CompletableFuture<Unit> closedFuture,
            Runnable closeAction
    ) {
        return new LaunchSession(
                openedFuture,
                closedFuture,
                closeAction
        );
    }

    public void close() {
        closeAction.run();
    }

    public CompletableFuture<Unit> getClosedFuture() {
        return closedFuture;
    }

    public CompletableFuture<Unit> getOpenedFuture() {
        return openedFuture;
    }
}
