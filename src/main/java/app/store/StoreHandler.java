/*
 * One suspend-style callback that handles a StoreContext and returns Object.
 */
package app.store;

import kotlin.coroutines.Continuation;

public interface StoreHandler {
   Object handle(StoreContext context, Continuation continuation);
}
