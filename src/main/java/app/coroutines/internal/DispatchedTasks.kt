/*
 * Chooses how a dispatched task resumes its continuation: through the delegate's dispatcher, on
 * the current thread's event loop, or by a direct call. dispatch picks the route from the mode and
 * the delegate's type. resumeTask builds a success or failure Result from the task's state and
 * resumes with it. In mode 4 it first installs the continuation's thread context. resumeUnconfined
 * either queues the task on an event loop already running unconfined work, or runs it there and
 * drains what it queued.
 */
package app.coroutines.internal

import app.coroutines.dispatch.DispatchSupport
import app.coroutines.dispatch.DispatchedContinuation
import app.coroutines.dispatch.ThreadContexts
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.DispatchedTask

public object DispatchedTasks {
    public fun <T> dispatch(taskContext: DispatchedTask<T>, mode: Int) {
        val delegate: Continuation<T> = taskContext.c()
        // Mode 4 resumes the delegate in place instead of going through its dispatcher.
        val propagateToCaller: Boolean = mode == 4
        // The dispatcher route needs all three conditions: a mode other than 4, a
        // DispatchedContinuation delegate, and cancellability that matches taskContext.c. For
        // example, mode 1 against a c of 2 matches because both are cancellable, but mode 0
        // against 1 does not and resumes directly.
        if (!propagateToCaller && delegate is DispatchedContinuation<*> && isCancellableMode(mode) == isCancellableMode(taskContext.c)) {
            val dispatcher: CoroutineDispatcher = delegate.dispatcher
            val context: CoroutineContext = delegate.context
            // When the dispatcher reports no dispatch is needed, the task runs on this thread's
            // event loop instead of being handed off.
            if (DispatchSupport.isDispatchNeeded(dispatcher, context)) {
                DispatchSupport.dispatch(dispatcher, context, taskContext)
            } else {
                resumeUnconfined(taskContext)
            }
        } else {
            resumeTask(taskContext, delegate, propagateToCaller)
        }
    }

    public fun isCancellableMode(mode: Int): Boolean {
        // Modes 1 and 2 are cancellable; only 2 is also reusable.
        return mode == 1 || mode == 2
    }

    public fun isReusableMode(mode: Int): Boolean {
        return mode == 2
    }

    @Suppress("UNCHECKED_CAST")
    public fun <T> resumeTask(taskContext: DispatchedTask<T>, delegate: Continuation<T>, propagateToCaller: Boolean) {
        val state: Any? = taskContext.g()
        val exception: Throwable? = taskContext.d(state)
        val result: Result<T> = if (exception != null) {
            Result.failure(exception)
        } else {
            Result.success(taskContext.e(state))
        }
        if (propagateToCaller) {
            val dispatched = delegate as DispatchedContinuation<T>
            val uCont: Continuation<T> = dispatched.continuation
            val countOrElement: Any? = dispatched.countOrElement
            val context: CoroutineContext = uCont.context
            // Thread-context elements are installed before resuming and restored in finally, so
            // values set for this coroutine don't stay on the thread.
            val oldValue: Any? = ThreadContexts.updateThreadContext(context, countOrElement)
            var undispatchedCompletion: UndispatchedCoroutine<*>? = null
            if (oldValue !== ThreadContexts.NO_THREAD_ELEMENTS) {
                undispatchedCompletion = CoroutineContexts.updateUndispatchedCompletion(uCont, context, oldValue)
            }
            try {
                dispatched.continuation.resumeWith(result)
            } finally {
                // When an UndispatchedCoroutine was recorded, its clearThreadContext result
                // decides whether the old context is restored here.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    ThreadContexts.restoreThreadContext(context, oldValue)
                }
            }
        } else {
            delegate.resumeWith(result)
        }
    }

    private fun <T> resumeUnconfined(taskContext: DispatchedTask<T>) {
        val eventLoop: EventLoop = ThreadLocalEventLoop.currentEventLoop()
        if (eventLoop.isUnconfinedLoopActive()) {
            eventLoop.dispatchUnconfined(taskContext)
        } else {
            // Marking the loop as running unconfined work makes resumptions nested inside
            // resumeTask take the dispatchUnconfined branch and queue, rather than deepen the
            // stack. The while loop then drains that queue.
            eventLoop.incrementUseCount(true)
            try {
                resumeTask(taskContext, taskContext.c(), true)
                while (eventLoop.processUnconfinedEvent()) {
                }
            } catch (cause: Throwable) {
                // Any throwable from the task or from queued events is handed to taskContext.f
                // rather than propagated.
                taskContext.f(cause)
            } finally {
                eventLoop.decrementUseCount(true)
            }
        }
    }
}
