package com.privonor.android.mobile;

import java.util.function.Consumer;

/** Measures the time from its creation and reports it once stopped. */
final class StartStopWatch {
    private long startNanos = System.nanoTime();

    long getElapsedMillis() {
        return (System.nanoTime() - startNanos) / 1_000_000L;
    }

    void stop(String label, Consumer<String> sink) {
        stop(false, label, sink);
    }

    /** Reports the time so far; with restart set, the next report counts from now. */
    void stop(boolean restart, String label, Consumer<String> sink) {
        sink.accept(StringUtils.format("%s: %dms", label, getElapsedMillis()));
        if (restart) {
            startNanos = System.nanoTime();
        }
    }
}
