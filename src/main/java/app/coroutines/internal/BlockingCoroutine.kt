/*
 * A coroutine whose result one given thread waits for. joinBlocking loops on that thread: it runs
 * the optional event loop's next event, then parks for the time that event returns, until h() lets
 * it leave. It then returns the stored value or throws the stored cause. L unparks the waiting
 * thread when it runs on any other thread.
 */
package app.coroutines.internal

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine

internal class BlockingCoroutine<T>(
    parentContext: CoroutineContext,
    private val blockedThread: Thread,
    private val eventLoop: EventLoop?
) : AbstractCoroutine<T>(parentContext, true, true) {
    override fun u0(): Boolean {
        return true
    }

    override fun L(state: Any?) {
        // Wakes the blocked thread unless completion happens on that thread itself.
        if (Thread.currentThread() != this.blockedThread) {
            val blockedThread: Thread = this.blockedThread
            ParkingHooks.current()
            LockSupport.unpark(blockedThread)
        }
    }

    @Suppress("UNCHECKED_CAST")
    public fun joinBlocking(): T {
        ParkingHooks.current()
        try {
            var eventLoop: EventLoop? = this.eventLoop
            // The event loop's use count is raised for the whole wait and lowered in the finally
            // below, even when processing throws.
            if (eventLoop != null) {
                eventLoop.incrementUseCount()
            }
            try {
                while (true) {
                    eventLoop = this.eventLoop
                    // Without an event loop the thread parks with no timeout and needs an unpark
                    // to wake. Otherwise the value from processNextEvent becomes the park timeout
                    // in nanoseconds.
                    val parkNanos: Long = if (eventLoop != null) eventLoop.processNextEvent() else Long.MAX_VALUE
                    if (h()) break
                    ParkingHooks.current()
                    // parkNanos can also return early or spuriously; the loop just runs again.
                    LockSupport.parkNanos(this, parkNanos)
                    // Thread.interrupted reads and clears the flag, so each interrupt is handed on
                    // once rather than on every pass.
                    if (Thread.interrupted()) {
                        P(InterruptedException())
                    }
                }
            } finally {
                val eventLoop2: EventLoop? = this.eventLoop
                if (eventLoop2 != null) {
                    eventLoop2.decrementUseCount()
                }
            }
        } finally {
            ParkingHooks.current()
        }
        val result: Any? = kotlinx.coroutines.c0_2.h(n0())
        var finalException: CompletedExceptionally? = null
        // A CompletedExceptionally result has its cause rethrown on the waiting thread. Any other
        // value is cast to T unchecked.
        if (result is CompletedExceptionally) {
            finalException = result
        }
        return if (finalException != null) throw finalException.cause else result as T
    }
}
