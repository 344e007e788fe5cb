/*
 * Base for flows whose subclasses emit in doCollect, which receives a SafeCollector built from the
 * caller's collector and the current coroutine context.
 */
package app.flow.safe

import app.flow.SafeCollector
import kotlinx.coroutines.flow.CancellableFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

/**
 * Safe flow implementation that respects cancellations
 */
internal abstract class SafeFlow<T> : Flow<T>, CancellableFlow<T> {

    final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            doCollect(safeCollector)
        } finally {
            // Runs in finally, so the release also happens when doCollect throws or is cancelled.
            safeCollector.releaseIntercepted()
        }
    }

    abstract suspend fun doCollect(collector: FlowCollector<T>)
}
