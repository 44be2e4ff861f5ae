/*
 * Singleton continuation with an empty coroutine context whose resumeWith discards every result.
 * It fits wherever a Continuation is required but nothing should be resumed.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    private static final CoroutineContext EMPTY_CONTEXT;

    private EmptyContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        return EMPTY_CONTEXT;
    }

    @Override
    public void resumeWith(Object result) {
    }

    static {
        EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;
    }
}
