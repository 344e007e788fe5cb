/*
 * Wraps one cached executor per instance. Its daemon threads are named from a process-wide pool
 * number and a per-pool thread number, so threads from separate pools can be told apart.
 */
package com.privonor.android.mobile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The background executor of one billing client; its threads never keep the process alive. */
final class ThreadPool {
    private static final AtomicInteger POOL_COUNT = new AtomicInteger();

    private final ExecutorService executorService;

    ThreadPool() {
        // The first pool built gets 1, so its threads are named privonor-1-1, privonor-1-2 and so
        // on.
        final int pool = POOL_COUNT.incrementAndGet();
        final AtomicInteger threadCount = new AtomicInteger();
        final ThreadFactory factory = runnable -> {
            final Thread thread = new Thread(runnable, "privonor-" + pool + "-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        // A cached pool reuses idle threads and creates new ones on demand, with no upper bound.
        executorService = Executors.newCachedThreadPool(factory);
    }

    ExecutorService getExecutorService() {
        return executorService;
    }
}
