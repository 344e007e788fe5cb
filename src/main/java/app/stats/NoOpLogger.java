package app.stats;

/**
 * Adds no members of its own; the constructor ignores its config.
 */
final class NoOpLogger {
    NoOpLogger(LoggerConfig config) {
    }
}
