/*
 * Extends StoreReader with a suspend-style write of one value, so implementers both read and
 * write.
 */
package app.store;

import kotlin.coroutines.Continuation;

public interface StoreWriter extends StoreReader {
   Object write(Object value, Continuation continuation);
}
