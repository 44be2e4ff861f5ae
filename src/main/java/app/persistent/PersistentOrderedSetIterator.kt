/*
 * Walks the set from a starting element by following each element's next link in the map, stopping
 * after as many steps as the map has entries.
 */
package app.persistent

import app.persistent.hashmap.PersistentHashMap
import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

internal open class PersistentOrderedSetIterator(
    private var next: Any?,
    private val map: PersistentHashMap,
) : Iterator<Any?> {
    private var index: Int = 0

    private fun ensureHasNext() {
        if (!hasNext())
            throw NoSuchElementException()
    }

    override fun hasNext(): Boolean = index < map.size
    override fun next(): Any? {
        ensureHasNext()
        // A missing map entry for the current element means its lookup no longer matches, and this
        // is reported as a concurrent modification.
        val current = next
        index++
        next = (map[current]
            ?: throw ConcurrentModificationException(
                "Hash code of an element ($current) has changed after it was added to the persistent set."
            )).next()

        return current
    }
}
