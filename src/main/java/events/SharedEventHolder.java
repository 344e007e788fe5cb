/*
 * Owns one MutableSharedFlow with a replay of one and no extra buffer, so a late subscriber still
 * gets the last event. While a subscriber lags behind that value, emit suspends instead of
 * dropping.
 */
package events;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class SharedEventHolder {
    private final MutableSharedFlow sharedFlow = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.SUSPEND);

    public final MutableSharedFlow getSharedFlow() {
        return this.sharedFlow;
    }
}
