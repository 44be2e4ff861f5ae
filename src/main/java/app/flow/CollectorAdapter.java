package app.flow;

import flowapi.ValueCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import channels.ClosableChannel;

public final class CollectorAdapter implements ValueCollector {
    private final ClosableChannel sender;

    public CollectorAdapter(ClosableChannel channel) {
        this.sender = channel;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        ClosableChannel channel = this.sender;
        Object result = channel.send(value, continuation);
        // The suspension marker must be returned unchanged so the caller suspends; any other
        // result of send becomes Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
