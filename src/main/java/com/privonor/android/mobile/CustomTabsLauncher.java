package com.privonor.android.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

/**
 * Launcher that opens URLs in a Custom Tab (CT) on top of a trampoline activity.
 *
 * <p>Only one launch may be in flight at a time. The {@link com.privonor.android.mobile.LaunchSession}
 * of a launch reports when the Custom Tab is shown and when it is closed.
 */
final class CustomTabsLauncher extends BrowserLauncher {
    /** Futures belonging to a single launch. */
    private static final class Attempt {
        final CompletableFuture<Either<Error, LaunchSession>> resultFuture;
        final CompletableFuture<Unit> openedFuture;
        final CompletableFuture<Unit> closedFuture;

        Attempt(
                CompletableFuture<Either<Error, LaunchSession>> resultFuture,
                CompletableFuture<Unit> openedFuture,
                CompletableFuture<Unit> closedFuture
        ) {
            this.resultFuture = resultFuture;
            this.openedFuture = openedFuture;
            this.closedFuture = closedFuture;
        }
    }

    private final CustomTabsLauncherConfig config;
    private final CustomTabsBinding binding;
    private final CustomTabsBinding.BindParams effectiveBindParams;
    private final ExecutorService executorService;
    /**
     * Guards currentAttempt and the opened/closed checks made against it. Because clearAttempt and
     * onNavigationEvent both hold it, a Shown event cannot mark an attempt opened after that
     * attempt was cleared.
     */
    private final Object currentAttemptLock = new Object();

    /** Non-null while a launch is in flight */
    private Attempt currentAttempt;

    private CustomTabsLauncher(
            CustomTabsBinding binding,
            CustomTabsLauncherConfig config,
            ExecutorService executorService
    ) {
        this.binding = binding;
        this.config = config;
        this.executorService = executorService;
        // Built once, so every bind from this launcher carries onNavigationEvent. The caller's own
        // listeners are kept and run alongside it.
        this.effectiveBindParams = buildEffectiveBindParams(
                config.getBindParams(),
                this::onNavigationEvent
        );
    }

    /** Creates a {@link androidx.browser.customtabs.CustomTabsIntent} from {@link CustomTabsLauncherConfig} and the bound provider's CT session */
    private CustomTabsIntent buildCustomTabsIntent(CustomTabsSession session) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(session);

        // Color scheme only when a color is configured
        if (config.getToolbarColor().isPresent() || config.getNavigationBarColor().isPresent()) {
            CustomTabColorSchemeParams.Builder paramBuilder = new CustomTabColorSchemeParams.Builder();
            config.getToolbarColor().ifPresent(paramBuilder::setToolbarColor);
            config.getNavigationBarColor().ifPresent(paramBuilder::setNavigationBarColor);
            intentBuilder.setDefaultColorSchemeParams(paramBuilder.build());
        }

        intentBuilder.setShareState(config.isShareEnabled() ?
                CustomTabsIntent.SHARE_STATE_ON : CustomTabsIntent.SHARE_STATE_OFF);

        return intentBuilder.build();
    }

    /** Clones caller's bindParams, appends the launcher listener, preserves timeout. */
    private static CustomTabsBinding.BindParams buildEffectiveBindParams(
            CustomTabsBinding.BindParams original,
            CustomTabsBinding.INavigationEventListener listener
    ) {
        CustomTabsBinding.BindParams.Builder builder = CustomTabsBinding.BindParams.newBuilder();
        original.getNavigationEventListeners().forEach(builder::addNavigationEventListener);
        builder.addNavigationEventListener(listener);
        builder.setTimeoutMillis(original.getTimeoutMillis());
        return builder.build();
    }

    private void clearAttempt(Attempt attempt) {
        synchronized (currentAttemptLock) {
            // The identity check stops a late clear from an old attempt from releasing a slot that
            // a newer launch has already reserved.
            if (currentAttempt == attempt) {
                currentAttempt = null;
            }
            // Closed without a close request yet - complete
            if (!attempt.closedFuture.isDone()) {
                // This settles a session's closed future even when the tab goes away without a
                // close request through the session.
                attempt.closedFuture.complete(Unit.getInstance());
            }
        }
    }

    private void closeAttempt(Attempt attempt, Activity trampoline) {
        // Close requested through the session; mark it closed and finish the trampoline
        if (!attempt.closedFuture.isDone()) {
            Logger.debug("[CustomTabsLauncher] Close requested; finishing trampoline");
            attempt.closedFuture.complete(Unit.getInstance());
            // Posted to the main thread because the close callback runs on whichever thread
            // invokes it.
            MainThreadScheduler.schedule(trampoline::finish);
        }
    }

    /** Creates a launcher. */
    public static CustomTabsLauncher create(
            CustomTabsBinding binding,
            CustomTabsLauncherConfig config,
            ExecutorService executorService
    ) {
        return new CustomTabsLauncher(binding, config, executorService);
    }

    private void failAttempt(Attempt attempt, Error error) {
        // The slot is released before resultFuture fails, so a caller reacting to the failure can
        // launch again at once.
        clearAttempt(attempt);
        FutureUtils.completeAsLeft(attempt.resultFuture, error);
    }

    /** Fails the attempt; NO_PROVIDERS_AVAILABLE is passed through, other bind errors are wrapped */
    private void handleBindFailed(Attempt attempt, Error error) {
        Logger.warnD("[CustomTabsLauncher] Bind failed (cause=%s)", error);

        // Identity comparison: only that exact constant passes through unchanged, so callers can
        // match it. Any other error is wrapped with its cause.
        Error attemptError = (error == CustomTabsBinding.NO_PROVIDERS_AVAILABLE) ?
                error : Error.of("Failed to bind a Custom Tabs provider (cause=%s)", error);

        failAttempt(attempt, attemptError);
    }

    private void launchOnProxy(Activity trampoline, Uri url, CustomTabsBinding.BoundProvider boundProvider, Attempt attempt) {
        CustomTabsIntent customTabsIntent = buildCustomTabsIntent(boundProvider.getSession());
        // Pins the intent to the bound provider's package, so the tab opens in the provider whose
        // session was bound.
        customTabsIntent.intent.setPackage(boundProvider.getProvider().toString());

        try {
            openCustomTab(customTabsIntent, trampoline, url);
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.warnD(e, "[CustomTabsLauncher] Failed to launch the Custom Tab (provider=%s)",
                    boundProvider.getProvider());
            failAttempt(attempt, Error.of(e, "Failed to launch the Custom Tab"));
            // resultFuture is already failed here, so if the trampoline then reports closing, no
            // second error is set.
            trampoline.finish();
            return;
        }

        LaunchSession session = LaunchSession.of(
                attempt.openedFuture,
                attempt.closedFuture,
                () -> closeAttempt(attempt, trampoline)
        );
        // resultFuture succeeds once the intent is sent. openedFuture completes only later, on a
        // Shown event.
        FutureUtils.completeAsRight(attempt.resultFuture, session);
    }

    /** Completes the current attempt's opened future when the Custom Tab is shown */
    private void onNavigationEvent(CustomTabsNavigationEvent event) {
        if (!(event instanceof CustomTabsNavigationEvent.Shown)) {
            return;
        }
        synchronized (currentAttemptLock) {
            Attempt attempt = currentAttempt;
            // Drops Shown events for a cleared or closed attempt and repeated Shown events, so
            // openedFuture marks the first showing only.
            if (attempt == null || attempt.closedFuture.isDone() || attempt.openedFuture.isDone()) {
                return;
            }
            attempt.openedFuture.complete(Unit.getInstance());
        }
    }

    private void openProxyAndLaunch(
            Activity hostActivity,
            Uri url,
            CustomTabsBinding.BoundProvider boundProvider,
            Attempt attempt
    ) {
        ProxyActivity.open(hostActivity, new ProxyActivity.IListener() {
            @Override
            public void onProxyActivityOpened(Either<Error, Activity> result) {
                try {
                    // The outer catch covers failures in voidFold or the error branch. The inner
                    // catch covers launch failures, which also need the trampoline finished.
                    result.voidFold(
                            error -> {
                                Logger.warnD("[CustomTabsLauncher] Failed to open the trampoline activity (cause=%s)", error);
                                failAttempt(attempt, error);
                            },
                            trampoline -> {
                                try {
                                    launchOnProxy(trampoline, url, boundProvider, attempt);
                                } catch (Exception e) {
                                    Logger.warnD(e, "[CustomTabsLauncher] Failed to launch on the trampoline");
                                    failAttempt(attempt, Error.of(e, "Failed to launch the Custom Tab on the trampoline"));
                                    trampoline.finish();
                                }
                            }
                    );
                } catch (Exception e) {
                    Logger.warnD(e, "[CustomTabsLauncher] Failed to handle the trampoline opening");
                    failAttempt(attempt, Error.of(e, "Failed to handle the trampoline opening"));
                }
            }

            @Override
            public void onProxyActivityClosed(ProxyActivity.Result result) {
                // Trampoline closing always ends the attempt: the slot frees and closedFuture
                // completes, whether or not the tab ever launched.
                clearAttempt(attempt);
                // If resultFuture is not settled yet - complete it with Left
                if (!attempt.resultFuture.isDone()) {
                    Logger.warnD("[CustomTabsLauncher] Trampoline closed before the Custom Tab launched");
                    FutureUtils.completeAsLeft(attempt.resultFuture,
                            Error.of("Trampoline activity closed before the Custom Tab launched"));
                }
            }
        });
    }

    /** Starts a session. Returned {@link java.util.concurrent.CompletableFuture} completes once the
     * Custom Tab has been launched; its {@link com.privonor.android.mobile.LaunchSession} reports when it is shown and closed */
    @Override
    public CompletableFuture<Either<Error, LaunchSession>> launch(Activity activity, Uri url) {
        // Reserve the slot; reject overlapping launch calls
        Attempt attempt = new Attempt(
                FutureUtils.deferred(),
                FutureUtils.deferred(),
                FutureUtils.deferred()
        );

        // Check and set happen under one lock. Of two concurrent calls, exactly one gets the slot;
        // the other gets an already-completed Left.
        synchronized (currentAttemptLock) {
            if (currentAttempt != null) {
                Logger.warnD("[CustomTabsLauncher] launch() rejected (cause=another launch in flight)");
                return FutureUtils.completedAsLeft(Error.of("Another launch is already in flight on this launcher"));
            }
            currentAttempt = attempt;
        }

        Logger.debug("[CustomTabsLauncher] launch() reserved (url_scheme=%s)", url.getScheme());

        // Unexpected bind exceptions become Left errors
        CompletableFuture<Either<Error, CustomTabsBinding.BoundProvider>> bindFuture =
                FutureUtils.recoverAsLeft(
                        binding.bind(effectiveBindParams),
                        cause -> Error.of(cause, "Custom Tabs binding failed unexpectedly"),
                        executorService
                );

        // Bind errors fail the attempt; a bound provider opens the trampoline on the main thread
        FutureUtils.voidFold(
                bindFuture,
                bindError -> handleBindFailed(attempt, bindError),
                boundProvider -> MainThreadScheduler.schedule(() ->
                        openProxyAndLaunch(activity, url, boundProvider, attempt)),
                executorService
        );

        return attempt.resultFuture;
    }

    /** Fragment variant of {@link #launch(Activity, Uri)}; same semantics; uses the fragment's host Activity */
    @Override
    public CompletableFuture<Either<Error, LaunchSession>> launch(Fragment fragment, Uri url) {
        FragmentActivity host;
        try {
            // A detached fragment yields an immediately completed Left, and no slot is reserved.
            host = fragment.requireActivity();
        } catch (IllegalStateException e) {
            return FutureUtils.completedAsLeft(Error.of(e, "Fragment is not attached to an Activity"));
        }
        return launch(host, url);
    }

    /** Launches the Custom Tab for the url on the given context; does nothing when the url is null */
    public static void openCustomTab(CustomTabsIntent customTabsIntent, Context host, Uri url) {
        // A null url returns quietly without launching or throwing.
        if (url == null) {
            return;
        }
        customTabsIntent.launchUrl(host, url);
    }
}
