package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Tunables for {@link SystemBrowserLauncher}.
 * <p>Obtain instances through {@link #getDefault()} and
 * {@link #withReturnTimeoutMillis(long)}.</p>
 */
final class SystemBrowserLauncherConfig {

    /** Default value for {@linkplain #getReturnTimeoutMillis return-timeout}. */
    private static final long DEFAULT_RETURN_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5L);

    /** Cached singleton for the defaults. */
    private static final SystemBrowserLauncherConfig DEFAULT =
        new SystemBrowserLauncherConfig(DEFAULT_RETURN_TIMEOUT_MILLIS);

    /** Time to wait after the trampoline closes before the session is marked closed. */
    private final long returnTimeoutMillis;

    /**
     * No range check: zero or negative values are stored exactly as given.
     */
    private SystemBrowserLauncherConfig(final long returnTimeoutMillis) {
        this.returnTimeoutMillis = returnTimeoutMillis;
    }

    public static @NonNull SystemBrowserLauncherConfig getDefault() {
        // Always the same shared instance, which is possible because the class has no mutable
        // state.
        return DEFAULT;
    }

    /**
     * Gets time to wait after the trampoline activity closes before the
     * browser session is marked closed.
     *
     * @return milliseconds
     */
    public long getReturnTimeoutMillis() {
        return returnTimeoutMillis;
    }

    /**
     * Returns a copy with a custom {@linkplain #getReturnTimeoutMillis return-timeout}.
     *
     * @param millis duration in milliseconds
     * @return new instance of the {@link SystemBrowserLauncherConfig}
     */
    public @NonNull SystemBrowserLauncherConfig withReturnTimeoutMillis(final long millis) {
        // This builds a new instance from millis alone and leaves the receiver unchanged.
        return new SystemBrowserLauncherConfig(millis);
    }
}
