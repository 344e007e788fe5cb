/*
 * Adapts a send channel into a flow collector, so that every emitted value is forwarded to the
 * channel.
 */
package app.flow;

import app.intrinsics.CoroutineIntrinsics;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelCollector implements FlowCollector {
    private final SendChannel channel;

    public ChannelCollector(SendChannel channel) {
        this.channel = channel;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        // If the send suspends, the suspended marker is returned so the caller waits for the
        // continuation to be resumed.
        Object result = channel.send(value, continuation);
        if (result == CoroutineIntrinsics.getCoroutineSuspended()) {
            return result;
        }
        // Any non-suspended send result is replaced by Unit, which is what a finished emit
        // returns.
        return Unit.INSTANCE;
    }
}
