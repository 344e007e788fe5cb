/*
 * A closeable handle that is always the same shared instance.
 */
package app.stats;

import java.io.Closeable;

public final class StatsHandle implements Closeable {
    private static final StatsHandle instance = new StatsHandle(false, null);

    private StatsHandle(boolean enabled, StatsConfig config) {
    }

    /**
     * Both arguments are ignored. Every call returns the one instance created with enabled false
     * and no config.
     */
    public static StatsHandle getInstance(boolean enabled, StatsContext context) {
        return instance;
    }

    @Override
    public final void close() {
    }
}
