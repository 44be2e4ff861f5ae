/*
 * Extends StoreBase with suspend-style transform and combine, taking two- and three-argument
 * blocks, and exposes a StoreAccessor.
 */
package app.store;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public interface StoreController extends StoreBase {
   Object transform(Function2 block, Continuation continuation);

   Object combine(Function3 block, Continuation continuation);

   StoreAccessor getAccessor();
}
