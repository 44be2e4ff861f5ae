/*
 * Abstract store contract covering identity and readiness, handler registration via subscribe and
 * observe, and a batch fetch reporting through StoreCallbacks.
 */
package app.data;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class SyncStore {

    public abstract String getId();
    public abstract boolean isReady();

    /**
     * Both registration methods return a Kotlin no-argument function yielding Unit.
     */
    public abstract Function0<Unit> subscribe(String topic, EventHandler handler);
    public abstract Function0<Unit> observe(String path, QueryParams params, TopicArrayListener handler);
    public abstract void fetch(List<Snapshot> paths, StoreCallbacks callbacks);

}
