package app.flow;

import flowsupport.ScopedCoroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

final class ChannelCoroutine extends ScopedCoroutine {
    public ChannelCoroutine(CoroutineContext context, Continuation continuation) {
        super(context, continuation);
    }

    @Override
    public boolean onChildCancelled(Throwable cause) {
        // A child closing the channel is treated as handled and does not cancel this coroutine.
        if (cause instanceof ChannelClosedException) {
            return true;
        }
        return cancelWithCause(cause);
    }
}
