/*
 * A scope coroutine that lets children end with ChildCancelledException without cancelling itself.
 */
package app.flow;

import app.flow.internal.ScopeCoroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChildCancelledException;

final class ChildCancelledAwareCoroutine extends ScopeCoroutine {
    public ChildCancelledAwareCoroutine(CoroutineContext context, Continuation continuation) {
        super(context, continuation);
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        // A child cancelled by ChildCancelledException does not cancel this coroutine
        if (cause instanceof ChildCancelledException) {
            return true;
        }
        // Any other cause cancels this coroutine through cancelImpl, and that call's boolean is
        // returned to the child as the answer.
        return cancelImpl(cause);
    }
}
