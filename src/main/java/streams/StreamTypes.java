/*
 * Holds one static, mutable set of Kotlin class references, seeded with InputStream's KClass. The
 * getter returns that same live set, so anything a caller adds is seen by every other caller.
 */
package streams;

import java.io.InputStream;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/**
 * Holds known stream types.
 */
public abstract class StreamTypes {

    private static final Set streamTypes = SetsKt.mutableSetOf(new KClass[]{Reflection.getOrCreateKotlinClass(InputStream.class)});

    public static final Set getStreamTypes() {
        return streamTypes;
    }
}
