/*
 * Kotlin suspend-style store access. fetch, edit (one-argument block), collect (two-argument
 * block) and reset each take a Continuation, and getFlow exposes a flow.
 */
package app.store;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import flow.DataStoreFlow;

public interface StoreAccessor {
   Object fetch(Continuation continuation);

   Object edit(Function1 block, Continuation continuation);

   DataStoreFlow getFlow();

   Object collect(Function2 block, Continuation continuation);

   Object reset(Continuation continuation);
}
