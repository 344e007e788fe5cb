/*
 * Gives two Dispatcher implementations. main posts blocks to the main Looper through a Handler,
 * and io runs them on a scheduled pool of four daemon threads. The Disposable that schedule
 * returns cancels the pending block, and ActionDisposable lets that cancel run only once.
 */
package ru.rustore.sdk.reactive.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs blocks of work on its threads; [schedule] runs one after a delay.
 */
public interface Dispatcher {
    public fun execute(block: () -> Unit)
    public fun schedule(delayMillis: Long, block: () -> Unit): Disposable
}

public object Dispatchers {
    /** The Android main thread. */
    public val main: Dispatcher = MainDispatcher

    /** A pool of daemon threads for blocking work (network, disk, binding). */
    public val io: Dispatcher = IoDispatcher

    private object MainDispatcher : Dispatcher {
        /**
         * lazy delays creating the Handler until the first block is posted.
         */
        private val handler by lazy { Handler(Looper.getMainLooper()) }

        override fun execute(block: () -> Unit) {
            handler.post(block)
        }

        override fun schedule(delayMillis: Long, block: () -> Unit): Disposable {
            // The block is wrapped once, so removeCallbacks gets the same Runnable instance that
            // was posted.
            val runnable = Runnable(block)
            handler.postDelayed(runnable, delayMillis)
            return ActionDisposable { handler.removeCallbacks(runnable) }
        }
    }

    private object IoDispatcher : Dispatcher {
        private val count = AtomicInteger()
        /**
         * Daemon threads do not keep the JVM alive; they are named sdk-pay-io-1, sdk-pay-io-2 and
         * so on.
         */
        private val executor: ScheduledExecutorService =
            Executors.newScheduledThreadPool(4, ThreadFactory { runnable ->
                Thread(runnable, "sdk-pay-io-${count.incrementAndGet()}").apply { isDaemon = true }
            })

        override fun execute(block: () -> Unit) {
            executor.execute(block)
        }

        override fun schedule(delayMillis: Long, block: () -> Unit): Disposable {
            val future = executor.schedule(block, delayMillis, TimeUnit.MILLISECONDS)
            // cancel(false) drops a block that has not started but does not interrupt one already
            // running.
            return ActionDisposable { future.cancel(false) }
        }
    }
}
