/*
 * A StateFlow of integers built on a shared flow with replay 1, an unbounded extra buffer and
 * DROP_OLDEST. The constructor emits the initial value.
 */
package app.flow;

import app.channels.BufferOverflow;
import app.flow.safe.BaseSharedFlow;

import kotlinx.coroutines.flow.StateFlow;

final class SubscriptionCountStateFlow extends BaseSharedFlow implements StateFlow {
    public SubscriptionCountStateFlow(int initialValue) {
        super(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
        tryEmit(initialValue);
    }

    @Override // kotlinx.coroutines.flow.StateFlow
    public Integer getValue() {
        Integer integer;
        synchronized (this) {
            // Read under the same lock as addValue, so it never sees a half-finished update.
            integer = ((Number) getLastValue()).intValue();
        }
        return integer;
    }

    public final boolean addValue(int delta) {
        boolean added;
        synchronized (this) {
            // Reading and emitting happen inside one lock, so two concurrent calls cannot both
            // start from the same value. For example, a value of 2 after addValue(-1) becomes 1.
            // The int sum wraps past Integer.MAX_VALUE.
            added = tryEmit(((Number) getLastValue()).intValue() + delta);
        }
        return added;
    }
}
