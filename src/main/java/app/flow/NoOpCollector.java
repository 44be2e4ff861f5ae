package app.flow;

import flowapi.ValueCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoOpCollector implements ValueCollector {
    public static final NoOpCollector INSTANCE = new NoOpCollector();

    private NoOpCollector() {
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
