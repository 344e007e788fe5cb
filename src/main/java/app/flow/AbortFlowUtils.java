/*
 * Decides whether a flow abort exception belongs to the caller or must keep propagating.
 */
package app.flow;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AbortFlowUtils {
    public static final void rethrowIfForeign(AbortFlowException exception, Object owner) {
        // Owners are compared by reference, not by equals. A foreign exception is rethrown; a
        // matching one returns normally, so the caller treats it as its own abort.
        if (exception.owner != owner) {
            throw exception;
        }
    }
}
