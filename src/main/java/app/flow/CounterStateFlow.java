package app.flow;

import channels.OverflowMode;
import flowapi.SharedFlowBase;
import flowapi.ValueFlow;

final class CounterStateFlow extends SharedFlowBase implements ValueFlow {
    public CounterStateFlow(int initialValue) {
        super(1, Integer.MAX_VALUE, OverflowMode.DROP_OLDEST);
        tryEmit(Integer.valueOf(initialValue));
    }

    @Override
    public Integer getValue() {
        Integer integer;
        synchronized (this) {
            integer = ((Number) lastValue()).intValue();
        }
        return integer;
    }

    /**
     * Read and emit happen under one lock, so two concurrent calls adding 1 to 5 end at 7, not 6.
     */
    public final boolean compareAndAdd(int delta) {
        boolean emitted;
        synchronized (this) {
            emitted = tryEmit(Integer.valueOf(((Number) lastValue()).intValue() + delta));
        }
        return emitted;
    }
}
