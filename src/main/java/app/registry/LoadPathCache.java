/*
 * Stores Glide load paths per triple of data, resource and transcode class in a lock-guarded map.
 * When a triple has no path, put stores a shared marker, so callers can tell a known-empty triple
 * (isEmptyPath) from one never cached (a null from get). Lookups reuse one MultiClassKey held in
 * an atomic slot instead of allocating a key per call. put always builds a fresh key because the
 * map keeps it.
 */
package app.registry;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Caches load paths by data, resource and transcode class, with a marker path
 * for class combinations that have no load path.
 */
public class LoadPathCache {
    /**
     * One static marker shared by every instance; isEmptyPath compares against it with equals.
     */
    private static final LoadPath NO_RESULTS_PATH =
            new LoadPath(
                    Object.class, Object.class, Object.class,
                    Collections.singletonList(
                            new DecodePath(
                                    Object.class, Object.class, Object.class,
                                    Collections.emptyList(),
                                    new UnitTranscoder(),
                                    null)),
                    null);
    private final androidx.collection.ArrayMap cache = new androidx.collection.ArrayMap();
    private final AtomicReference<MultiClassKey> reusableKey = new AtomicReference<>();

    public LoadPath get(
            Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        MultiClassKey key = obtainKey(dataClass, resourceClass, transcodeClass);
        LoadPath result;
        synchronized (cache) {
            result = (LoadPath) cache.get(key);
        }
        // Hand the key back so the next lookup can reuse it
        reusableKey.set(key);
        return result;
    }

    public boolean isEmptyPath(LoadPath path) {
        return NO_RESULTS_PATH.equals(path);
    }

    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            LoadPath path) {
        synchronized (cache) {
            cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    path == null ? NO_RESULTS_PATH : path);
        }
    }

    private MultiClassKey obtainKey(
            Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // Takes the spare key and empties the slot, so two concurrent lookups never mutate the
        // same key object; a lookup that finds the slot empty creates a new key.
        MultiClassKey key = reusableKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }
}
