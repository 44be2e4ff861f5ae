/*
 * One suspend-style operation that runs a two-argument block and returns Object.
 */
package app.store;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface StoreAction {
   Object run(Function2 block, Continuation continuation);
}
