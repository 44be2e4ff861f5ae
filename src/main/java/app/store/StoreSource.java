/*
 * Pairs a suspend-style update, taking a two-argument transform, with a DataStoreFlow returned by
 * getData.
 */
package app.store;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import flow.DataStoreFlow;

public interface StoreSource {
   Object update(Function2 transform, Continuation continuation);

   DataStoreFlow getData();
}
