/*
 * Walks the keys of a LongSparseArray in index order as a Kotlin LongIterator, which yields them
 * ascending because LongSparseArray keeps its keys sorted.
 */
package pool;

import android.util.LongSparseArray;

import kotlin.collections.LongIterator;

public abstract class LongSparseArrayKeys {

    public static final LongIterator keyIterator(LongSparseArray<?> array) {

        return new LongIterator() {
            private int index;

            @Override
            public boolean hasNext() {
                // size() is read on every call, so the bound follows the array's current size.
                return index < array.size();
            }

            @Override
            public long nextLong() {
                // Returns the key at the current index, then advances the index.
                return  array.keyAt(index++);
            }
        };
    }
}
