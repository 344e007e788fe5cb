/*
 * Gives out the process-wide logger.
 */
package app.stats;

public abstract class StatsLoggerHolder {
    private static final NoOpLogger NO_OP_LOGGER = new NoOpLogger(null);
    /**
     * The field is private, and nothing in the class writes it, so getLogger always returns
     * NO_OP_LOGGER.
     */
    private static volatile NoOpLogger logger = NO_OP_LOGGER;

    public static NoOpLogger getLogger() {
        return logger;
    }
}
