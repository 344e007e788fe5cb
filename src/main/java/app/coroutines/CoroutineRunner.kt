/*
 * Runs suspend blocks straight away on the caller's thread, without going through a dispatcher,
 * and turns what happens right away into a return value, the suspension marker or a thrown
 * exception. runUndispatched and runDispatched both hand off to runInternal and differ only in how
 * a timeout raised by the coroutine itself is treated. startCoroutine instead sends the outcome to
 * a completion continuation and installs the context's thread-local state around the first step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal object CoroutineRunner {

    /**
     * Records the cause of the dispatch failure as the coroutine's exceptional completion and then
     * throws that same cause, so the coroutine and the caller see one exception.
     */
    private fun rethrowDispatchException(coroutine: ScopeCoroutine<*>, exception: DispatchException): Nothing {
        coroutine.makeCompleting(CompletedExceptionally(exception.cause))
        throw exception.cause
    }

    /**
     * False only when the exception is a TimeoutCancellationException whose coroutine is this
     * exact instance, by identity. A timeout from some other scope counts as not own.
     */
    private fun isNotOwnTimeout(coroutine: ScopeCoroutine<*>, exception: Throwable): Boolean =
        exception !is TimeoutCancellationException || exception.coroutine !== coroutine

    fun runUndispatched(
        coroutine: ScopeCoroutine<Any?>,
        receiver: Any?,
        block: suspend Any?.() -> Any?,
    ): Any? =
        runInternal(coroutine, true, receiver, block)

    fun runDispatched(
        coroutine: ScopeCoroutine<Any?>,
        receiver: Any?,
        block: suspend Any?.() -> Any?,
    ): Any? =
        runInternal(coroutine, false, receiver, block)

    /**
     * Starts [block] in place and completes [coroutine] with its outcome. Returns [COROUTINE_SUSPENDED]
     * while the coroutine is still running; when [undispatched] is false, a timeout of [coroutine]
     * itself does not rethrow its cause.
     */
    private fun runInternal(
        coroutine: ScopeCoroutine<Any?>,
        undispatched: Boolean,
        receiver: Any?,
        block: suspend Any?.() -> Any?,
    ): Any? {
        val result = try {
            // Starts the block with the coroutine as its completion. The call returns
            // COROUTINE_SUSPENDED if the block suspends, and otherwise the block's value.
            block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (exception: DispatchException) {
            rethrowDispatchException(coroutine, exception)
        } catch (exception: Throwable) {
            // Wrapping other failures lets them take the same completion path as a normal value.
            CompletedExceptionally(exception)
        }
        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        // COMPLETING_WAITING_CHILDREN means children are still running, so the caller suspends and
        // the coroutine finishes later.
        val state = coroutine.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }
        coroutine.afterCompletionUndispatched()
        return if (state is CompletedExceptionally) {
            when {
                // Example: in runDispatched, a timeout owned by this coroutine skips the first
                // branch. The block's own exception is then thrown if it failed, and otherwise its
                // value is returned despite the timeout.
                undispatched || isNotOwnTimeout(coroutine, state.cause) -> throw state.cause
                result is CompletedExceptionally -> throw result.cause
                else -> result
            }
        } else {
            state.unboxState()
        }
    }

    fun startCoroutine(block: suspend Any?.() -> Any?, receiver: Any?, completion: Continuation<Any?>) {
        val actualCompletion = probeCoroutineCreated(completion)
        val result = try {
            val context = actualCompletion.context
            // Thread context elements are installed only for the first synchronous step, and the
            // finally block restores them even when the block throws.
            val oldValue = updateThreadContext(context, null)
            try {
                probeCoroutineResumed(actualCompletion)
                block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (exception: Throwable) {
            // A DispatchException is unwrapped to its cause. The completion is resumed exactly
            // once, here, and the method returns.
            actualCompletion.resumeWithException(
                (exception as? DispatchException)?.cause ?: exception
            )
            return
        }
        // If the block suspended, the completion is resumed later by the block itself.
        if (result !== COROUTINE_SUSPENDED) {
            actualCompletion.resume(result)
        }
    }
}
