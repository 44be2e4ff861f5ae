package app.coroutines;

import app.store.StoreEntry;
import app.store.StoreHandler;

import kotlin.coroutines.Continuation;

/**
 * Handler that throws the entry it receives.
 */
public final class ThrowingSuspendFunction implements StoreHandler {

    @Override
    public Object handle(StoreEntry entry, Continuation continuation) {
        // Rethrow the throwable without declaring it as checked.
        throw sneakyThrow(entry);
    }

    /**
     * The cast is erased at runtime, so any Throwable, checked or not, is thrown unchanged; the
     * return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
