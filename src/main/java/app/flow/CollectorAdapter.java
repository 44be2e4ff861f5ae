/*
 * Flow collector that forwards each emitted value to a SendChannel, so collecting a flow through
 * it feeds that channel.
 */
package app.flow;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.SendChannel;

public final class CollectorAdapter implements FlowCollector {
    private final SendChannel sender;

    public CollectorAdapter(SendChannel channel) {
        this.sender = channel;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = sender.send(value, continuation);
        // A suspended send must pass COROUTINE_SUSPENDED back unchanged so the caller suspends
        // too; any other result becomes Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
