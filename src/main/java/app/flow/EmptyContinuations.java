/*
 * Shared constant for an empty continuation array.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class EmptyContinuations {
    /**
     * Zero length, so it cannot be changed and is safe to share.
     */
    public static final Continuation[] EMPTY = new Continuation[0];
}
