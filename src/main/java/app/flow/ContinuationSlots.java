/*
 * Abstract contract for adding a slot for a flow and freeing it.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class ContinuationSlots {
    public abstract boolean tryAddSlot(Object flow);

    /**
     * Freeing returns an array of continuations for the caller to deal with.
     */
    public abstract Continuation[] freeSlot(Object flow);
}
