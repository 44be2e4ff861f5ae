/*
 * Coroutine context that forwards fold, get, minusKey and plus unchanged to a wrapped context,
 * while also carrying a Throwable in a public field. Lookups therefore behave exactly like the
 * wrapped context, but minusKey and plus return plain delegate results, so the cause is lost on
 * those derived contexts.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CoroutineContextWithCause implements CoroutineContext {
    private final CoroutineContext delegate;
    public final Throwable cause;

    public CoroutineContextWithCause(Throwable cause, CoroutineContext context) {
        this.delegate = context;
        this.cause = cause;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        return (E)delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        return delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return delegate.plus(context);
    }
}
