/*
 * Launches a URI with a primary BrowserLauncher and turns to a fallback launcher only when the
 * primary's result is the CustomTabsBinding.NO_PROVIDERS_AVAILABLE error. Both launch overloads
 * pass the primary's future and a Supplier for the fallback to tryFallback. tryFallback chains on
 * the primary's result using the shared executor, so the fallback is started only once that result
 * is known. Primary successes and other primary errors pass through unchanged; if the fallback
 * also fails, one Error names both causes.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

final class FallbackBrowserLauncher extends BrowserLauncher {

    private final BrowserLauncher primary;
    private final BrowserLauncher fallback;
    private final ExecutorService executorService;

    private FallbackBrowserLauncher(
        BrowserLauncher primary,
        BrowserLauncher fallback,
        ExecutorService executorService
    ) {
        this.primary = primary;
        this.fallback = fallback;
        this.executorService = executorService;
    }

    public static FallbackBrowserLauncher create(
        BrowserLauncher primary,
        BrowserLauncher fallback,
        ExecutorService executorService
    ) {
        return new FallbackBrowserLauncher(primary, fallback, executorService);
    }

    private CompletableFuture<Either<Error, LaunchSession>> tryFallback(
        CompletableFuture<Either<Error, LaunchSession>> primary,
        Supplier<CompletableFuture<Either<Error, LaunchSession>>> fallback
    ) {
        return FutureUtils.flatMap(
            primary,
            // Try the secondary launcher in case the primary has no providers available
            either -> either.fold(
                error -> {
                    // This is an identity comparison, so only that exact Error instance starts the
                    // fallback; any other error is returned as it is.
                    if (error != CustomTabsBinding.NO_PROVIDERS_AVAILABLE) {
                        return FutureUtils.completedAsLeft(error);
                    }

                    // Only the fallback's error is rewrapped; a fallback success becomes the
                    // result as it is.
                    return FutureUtils.mapLeft(
                        fallback.get(),
                        otherError -> Error.of(
                            "Both browser launchers failed (primary=%s fallback=%s)",
                            error,
                            otherError
                        ),
                        executorService
                    );
                },
                FutureUtils::completedAsRight
            ),
            executorService
        );
    }

    @Override
    public CompletableFuture<Either<Error, LaunchSession>> launch(Activity activity, Uri uri) {
        // The primary launch starts at once, while the fallback lambda runs only if tryFallback
        // asks for it.
        return tryFallback(
            primary.launch(activity, uri),
            () -> fallback.launch(activity, uri)
        );
    }

    @Override
    public CompletableFuture<Either<Error, LaunchSession>> launch(Fragment fragment, Uri uri) {
        return tryFallback(
            primary.launch(fragment, uri),
            () -> fallback.launch(fragment, uri)
        );
    }
}
