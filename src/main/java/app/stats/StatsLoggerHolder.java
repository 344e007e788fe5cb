package app.stats;

import com.google.android.gms.internal.stats.zze;

public abstract class StatsLoggerHolder {
    private static final zze NO_OP_LOGGER = new NoOpLogger(null);
    /**
     * Starts as the no-op logger, so getLogger never returns null.
     */
    private static volatile zze logger = NO_OP_LOGGER;

    public static zze getLogger() {
        return logger;
    }
}
