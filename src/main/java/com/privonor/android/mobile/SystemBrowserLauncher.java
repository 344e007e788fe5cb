package com.privonor.android.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * {@link BrowserLauncher} that opens the URL in an external browser, started
 * from a trampoline {@link ProxyActivity}.
 * <h3>Flow</h3>
 * <ol>
 *     <li>{@link #launch(Activity, Uri)} reserves an in-flight {@link Attempt}
 *         (only one launch at a time per instance, guarded by
 *         {@link #currentAttemptLock}).</li>
 *     <li>{@link ProxyActivity#open} opens the trampoline and reports its
 *         opening and closing to a listener.</li>
 *     <li>On the trampoline, {@link Intent#ACTION_VIEW} is fired for
 *         {@code url} and the result future is completed with a
 *         {@link LaunchSession}.</li>
 *     <li>When the trampoline reports closing after a successful launch, a
 *         close timer is armed which marks the session closed after the
 *         configured return timeout.</li>
 *     <li>The session's close hook finishes the trampoline to keep the back
 *         stack clean.</li>
 * </ol>
 */
final class SystemBrowserLauncher extends BrowserLauncher {

    /**
     * Per-launch handle holding the result future and the two lifecycle
     * signals of the launched session.
     * <p>
     * {@code openedFuture} and {@code closedFuture} carry the "session opened"
     * and "session closed" signals, and {@code resultFuture} surfaces the
     * outcome of the launch to the caller.
     * </p>
     */
    private static final class Attempt {

        final CompletableFuture<Unit> closedFuture;

        final CompletableFuture<Unit> openedFuture;

        final CompletableFuture<Either<Error, LaunchSession>> resultFuture;

        Attempt(
            final @NonNull CompletableFuture<Either<Error, LaunchSession>> resultFuture,
            final @NonNull CompletableFuture<Unit> openedFuture,
            final @NonNull CompletableFuture<Unit> closedFuture
        ) {
            this.resultFuture = resultFuture;
            this.openedFuture = openedFuture;
            this.closedFuture = closedFuture;
        }
    }

    /**
     * Single in-flight launch slot. Reserved under {@link #currentAttemptLock}
     * by {@link #launch(Activity, Uri)} and released when the attempt fails
     * or when the trampoline reports closing.
     */
    private final Object currentAttemptLock = new Object();

    private final SystemBrowserLauncherConfig config;

    private final ExecutorService executorService;

    @GuardedBy("currentAttemptLock")
    private @Nullable Attempt currentAttempt;

    private SystemBrowserLauncher(
        final @NonNull SystemBrowserLauncherConfig config,
        final @NonNull ExecutorService executorService
    ) {
        this.config = config;
        this.executorService = executorService;
    }

    public static @NonNull SystemBrowserLauncher create(
        final @NonNull SystemBrowserLauncherConfig config,
        final @NonNull ExecutorService executorService
    ) {
        return new SystemBrowserLauncher(config, executorService);
    }

    /**
     * Idempotently closes the in-flight launch and pops the trampoline off
     * the back stack. Bound as the {@link LaunchSession}'s close hook.
     */
    private void closeAttempt(final @NonNull Attempt attempt, final @NonNull Activity proxyActivity) {
        // Already closed by an earlier call, by the return timer or by an early trampoline close.
        // Returning here keeps the trampoline from being finished twice.
        if (attempt.closedFuture.isDone()) {
            return;
        }
        Logger.debug("[SystemBrowserLauncher] Close requested; finishing trampoline");
        attempt.closedFuture.complete(Unit.getInstance());
        // The close hook can be called from any thread, so finish() is posted to the main thread.
        MainThreadScheduler.schedule(proxyActivity::finish);
    }

    private void failAttempt(final @NonNull Attempt attempt, final @NonNull Error error) {
        // The slot is cleared only if it still belongs to this attempt, so a failure report cannot
        // release a slot that a newer attempt holds. This attempt may also be reported through
        // handleProxyClosed.
        synchronized (currentAttemptLock) {
            if (currentAttempt == attempt) {
                currentAttempt = null;
            }
        }
        // Completed outside the lock because callbacks on a CompletableFuture run on the
        // completing thread and must not run while the lock is held.
        FutureUtils.completeAsLeft(attempt.resultFuture, error);
    }

    /**
     * Releases the launch slot once the trampoline reports closing. If the
     * result future is still pending, the launch is failed because no
     * {@link LaunchSession} was produced; otherwise a timer is armed that
     * marks the session closed after the configured return timeout.
     */
    private void handleProxyClosed(final @NonNull Attempt attempt) {
        synchronized (currentAttemptLock) {
            if (currentAttempt == attempt) {
                currentAttempt = null;
            }
        }

        // No session was produced. Completing closedFuture as well means nothing waiting for close
        // is left hanging; openedFuture stays incomplete.
        if (!attempt.resultFuture.isDone()) {
            Logger.warnD("[SystemBrowserLauncher] Trampoline closed before the browser launched");
            FutureUtils.completeAsLeft(
                attempt.resultFuture,
                Error.of("Trampoline activity closed before the browser launched")
            );
            attempt.closedFuture.complete(Unit.getInstance());
            return;
        }

        Logger.debug(
            "[SystemBrowserLauncher] Trampoline resumed; arming close timer (timeout_ms=%d)",
            config.getReturnTimeoutMillis()
        );

        // With the default 5000 ms, the session is marked closed 5 s after the trampoline reports
        // closing. complete() does nothing if the close hook has already completed closedFuture.
        FutureUtils.scheduleTimeout(
            attempt.closedFuture,
            config.getReturnTimeoutMillis(),
            TimeUnit.MILLISECONDS,
            () -> attempt.closedFuture.complete(Unit.getInstance()),
            executorService
        );
    }

    /**
     * Launches the external browser from inside the trampoline and resolves
     * the result future with a {@link LaunchSession} whose close hook is
     * wired to {@link #closeAttempt}.
     */
    private void launchOnProxy(
        final @NonNull Activity proxyActivity,
        final @NonNull Uri url,
        final @NonNull Attempt attempt
    ) {
        // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
        // browser.
        final Intent intent = new Intent(Intent.ACTION_VIEW, url)
            .addCategory(Intent.CATEGORY_BROWSABLE);

        try {
            proxyActivity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException cause) {
            Logger.warnD(cause, "[SystemBrowserLauncher] Failed to launch the browser");
            // The result is failed before finish() is called. The caller then gets this cause
            // rather than the generic "closed before the browser launched" error, because the
            // first completion of a future wins.
            failAttempt(attempt, Error.of(cause, "Failed to launch the browser"));
            proxyActivity.finish();
            return;
        }

        final LaunchSession session = LaunchSession.of(
            attempt.openedFuture,
            attempt.closedFuture,
            () -> closeAttempt(attempt, proxyActivity)
        );

        // The browser has been started: hand the session to the caller, then
        // mark it opened unless it was already opened or closed.
        FutureUtils.completeAsRight(attempt.resultFuture, session);

        // Callbacks run during the completion above may already have invoked the close hook. A
        // closed session must not then be reported as opened.
        if (!attempt.closedFuture.isDone() && !attempt.openedFuture.isDone()) {
            attempt.openedFuture.complete(Unit.getInstance());
        }
    }

    /**
     * Boots the trampoline, then {@linkplain #launchOnProxy launches} the
     * external browser from it. Failure of either step terminates the
     * attempt with an {@link Error}.
     */
    private void openProxyAndLaunch(
        final @NonNull Activity hostActivity,
        final @NonNull Uri url,
        final @NonNull Attempt attempt
    ) {
        ProxyActivity.open(hostActivity, new ProxyActivity.IListener() {

            @Override
            public void onProxyActivityClosed(final @NonNull ProxyActivity.Result result) {
                handleProxyClosed(attempt);
            }

            @Override
            public void onProxyActivityOpened(final @NonNull Either<Error, Activity> openingResult) {
                // The outer catch keeps exceptions out of ProxyActivity's listener call. It has no
                // activity to finish; the inner catch does.
                try {
                    openingResult.voidFold(
                        cause -> {
                            Logger.warnD(
                                "[SystemBrowserLauncher] Failed to open the trampoline activity (cause=%s)",
                                cause
                            );
                            failAttempt(attempt, cause);
                        },
                        proxyActivity -> {
                            try {
                                launchOnProxy(proxyActivity, url, attempt);
                            } catch (Exception cause) {
                                Logger.warnD(cause, "[SystemBrowserLauncher] Failed to launch on the trampoline");
                                failAttempt(attempt, Error.of(cause, "Failed to launch the browser on the trampoline"));
                                proxyActivity.finish();
                            }
                        }
                    );
                } catch (Exception cause) {
                    Logger.warnD(cause, "[SystemBrowserLauncher] Failed to handle the trampoline opening");
                    failAttempt(attempt, Error.of(cause, "Failed to handle the trampoline opening"));
                }
            }
        });
    }

    @Override
    public @NonNull CompletableFuture<Either<Error, LaunchSession>> launch(
        final @NonNull Activity hostActivity,
        final @NonNull Uri url
    ) {
        final Attempt attempt = new Attempt(
            FutureUtils.deferred(),
            FutureUtils.deferred(),
            FutureUtils.deferred()
        );

        // At most one attempt per instance. A rejected call returns an already-failed future and
        // leaves the slot and the running attempt untouched.
        synchronized (currentAttemptLock) {
            if (currentAttempt != null) {
                Logger.warnD("[SystemBrowserLauncher] launch() rejected (cause=another launch in flight)");
                return FutureUtils.completedAsLeft(
                    Error.of("Another launch is already in flight on this launcher")
                );
            }
            currentAttempt = attempt;
        }

        Logger.debug(
            "[SystemBrowserLauncher] launch() reserved (url_scheme=%s)",
            url.getScheme()
        );

        // launch() may be called from any thread, but the trampoline is opened on the main thread.
        // The returned future is still pending at this point.
        MainThreadScheduler.schedule(() -> openProxyAndLaunch(hostActivity, url, attempt));
        return attempt.resultFuture;
    }

    @Override
    public @NonNull CompletableFuture<Either<Error, LaunchSession>> launch(
        final @NonNull Fragment fragment,
        final @NonNull Uri url
    ) {
        final FragmentActivity activity;
        try {
            // requireActivity() throws IllegalStateException for a detached fragment. That case
            // becomes a failed future without reserving the slot.
            activity = fragment.requireActivity();
        } catch (IllegalStateException cause) {
            return FutureUtils.completedAsLeft(
                Error.of(cause, "Fragment is not attached to an Activity")
            );
        }
        return launch(activity, url);
    }
}
