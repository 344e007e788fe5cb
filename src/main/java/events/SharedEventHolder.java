package events;

import kotlinx.coroutines.flow.MutableSharedFlow;

import app.flow.safe.SharedFlowFactory;

public final class SharedEventHolder {
    /**
     * Created once per holder; getSharedFlow always returns this same flow.
     */
    private final MutableSharedFlow sharedFlow = SharedFlowFactory.createMutableSharedFlow(1, 0, null, 6, null);

    public final MutableSharedFlow getSharedFlow() {
        return this.sharedFlow;
    }
}
