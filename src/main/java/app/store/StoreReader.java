/*
 * Adds one suspend-style read to StoreBase, returning its result as Object.
 */
package app.store;

import kotlin.coroutines.Continuation;

public interface StoreReader extends StoreBase {
   Object read(Continuation continuation);
}
