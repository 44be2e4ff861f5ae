/*
 * Scope coroutine whose childCancelled hook decides whether a failing child also cancels this
 * coroutine.
 */
package app.flow;

import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

final class ChannelCoroutine extends ScopeCoroutine {
    public ChannelCoroutine(CoroutineContext context, Continuation continuation) {
        super(context, continuation);
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        // This cause is reported as handled, leaving this coroutine running; any other cause
        // cancels it.
        if (cause instanceof ChildCancelledException) {
            return true;
        }
        return cancelCoroutine(cause);
    }
}
