package app.stats;

import com.google.android.gms.internal.stats.zze;

/**
 * Adds no members of its own; the constructor ignores its config.
 */
final class NoOpLogger implements zze {
    NoOpLogger(LoggerConfig config) {
    }
}
