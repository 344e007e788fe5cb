/*
 * Joins AbstractCoroutine to the Deferred interface. Each of the three overridden members forwards
 * to an AbstractCoroutine method and casts the untyped result to T or SelectClause1<T>.
 */
package app.coroutines.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.SelectClause1

/**
 * The caller's active flag decides whether the coroutine starts active; initParentJob is always
 * true.
 */
internal open class DeferredCoroutine<T>(
    parentContext: CoroutineContext,
    active: Boolean
) : AbstractCoroutine<T>(parentContext, true, active), Deferred<T> {
    @Suppress("UNCHECKED_CAST")
    public override suspend fun p(): T {
        return M() as T
    }

    @Suppress("UNCHECKED_CAST")
    public override fun m(): T {
        return c0() as T
    }

    @Suppress("UNCHECKED_CAST")
    public override fun Y(): SelectClause1<T> {
        return i0() as SelectClause1<T>
    }
}
