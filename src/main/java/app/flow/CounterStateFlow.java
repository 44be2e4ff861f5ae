/*
 * Integer state flow built on a shared flow with replay 1, buffer capacity Integer.MAX_VALUE and
 * DROP_OLDEST overflow. It is seeded with the initial value, so getValue always has a value to
 * read.
 */
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.SharedFlowImpl;
import kotlinx.coroutines.flow.StateFlow;

final class CounterStateFlow extends SharedFlowImpl implements StateFlow {
    public CounterStateFlow(int initialValue) {
        super(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
        tryEmit(Integer.valueOf(initialValue));
    }

    @Override
    public Integer getValue() {
        Integer integer;
        synchronized (this) {
            integer = ((Number) getLastReplayedLocked()).intValue();
        }
        return integer;
    }

    public final boolean compareAndAdd(int delta) {
        boolean emitted;
        synchronized (this) {
            // The last value is read and the sum emitted under one lock, so two concurrent calls
            // cannot both add to the same old value; for example, value 5 with delta 2 emits 7.
            emitted = tryEmit(Integer.valueOf(((Number) getLastReplayedLocked()).intValue() + delta));
        }
        return emitted;
    }
}
