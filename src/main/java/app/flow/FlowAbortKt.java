/*
 * Rethrows an abort exception unless its value is the given owner, compared by reference.
 */
package app.flow;

public abstract class FlowAbortKt {
    public static final void checkOwnership(FlowAbortException flowAbortException, Object owner) {
        if (flowAbortException.value != owner) {
            throw flowAbortException;
        }
    }
}
