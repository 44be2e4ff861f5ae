/*
 * Immutable insertion-ordered set in which a persistent hash map gives each element a links value
 * naming its previous and next neighbours, while first and last mark the chain's ends. Add and
 * remove return new sets and relink at most two neighbours; iteration follows next links from
 * first.
 */
package app.persistent

import app.persistent.hashmap.PersistentHashMap
import app.persistent.marker.EmptyMarker
import app.persistent.set.PersistentSet

internal class PersistentOrderedSet(
    private val first: Any?,
    private val last: Any?,
    private val map: PersistentHashMap,
) : AbstractSet<Any?>(), PersistentSet {

    companion object {
        private val EMPTY = PersistentOrderedSet(EmptyMarker, EmptyMarker, PersistentHashMap.emptyOf())

        fun empty(): PersistentSet = EMPTY
    }

    override fun add(element: Any?): PersistentSet {
        if (map.containsKey(element))
            return this

        return if (isEmpty()) {
            val newMap = map.put(element, OrderedLinks())
            PersistentOrderedSet(element, element, newMap)
        } else {
            // Append: the old last element's links gain a next pointer to the new element, which
            // is stored with last as its previous.
            val newMap = map.put(last, map[last]!!.withNext(element)).put(element, OrderedLinks(last))
            PersistentOrderedSet(first, element, newMap)
        }
    }

    override fun contains(element: Any?): Boolean = map.containsKey(element)
    override val size: Int get() = map.size
    override fun iterator(): Iterator<Any?> = PersistentOrderedSetIterator(first, map)

    override fun remove(element: Any?): PersistentSet {
        val links = map[element] ?: return this
        var newMap = map.remove(element)

        // Point the removed element's neighbours at each other so the chain stays unbroken.
        if (links.hasPrev())
            newMap = newMap.put(links.prev(), newMap[links.prev()]!!.withNext(links.next()))

        if (links.hasNext())
            newMap = newMap.put(links.next(), newMap[links.next()]!!.withPrev(links.prev()))

        // Removing the head makes its successor the new first; removing the tail makes its
        // predecessor the new last.
        val newFirst = if (!links.hasPrev()) links.next() else first
        val newLast = if (!links.hasNext()) links.prev() else last
        return PersistentOrderedSet(newFirst, newLast, newMap)
    }
}
