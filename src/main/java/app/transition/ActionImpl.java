/*
 * Action that forwards a stored result to an overlay: a success payload goes to onSuccess and a
 * failure payload goes to onFailure. The nested factory builds instances from an overlay and a
 * result, and all factory instances compare as equal.
 */
package app.transition;

import result.Failure;
import result.Result2;
import result.Success;

public final class ActionImpl implements Action {

    private final DrawableOverlay overlay;

    /**
     * Only Success and Failure are handled; for any other subtype, or null, run does nothing
     * because neither instanceof check matches.
     */
    private final Result2 result;

    public ActionImpl(DrawableOverlay overlay, Result2 result) {
        this.overlay = overlay;
        this.result = result;
    }

    @Override
    public void run() {
        if (result instanceof Success) {
            // The result is cast to Success before its payload is read; the instanceof check above
            // guarantees that the cast holds.
            overlay.onSuccess(((Success) result).getPayload());
        } else if (result instanceof Failure) {
            overlay.onFailure(result.getPayload());
        }
    }

    public static final class Factory implements Action.Factory {
        @Override
        public Action create(DrawableOverlay overlay, Result2 result) {
            return new ActionImpl(overlay, result);
        }

        @Override
        public boolean equals(Object o) {
            // Factories hold no state, so any Factory instance equals any other.
            return o instanceof Factory;
        }

        @Override
        public int hashCode() {
            // Every factory shares the class hash, which keeps hashing consistent with the
            // type-only equals.
            return Factory.class.hashCode();
        }
    }
}
