/*
 * Runs list queries for one path and caches each item's value by key, so single documents can be
 * served from list results. Results are decoded, decrypted, stored and then passed to the list
 * observer, and storing fires the per-key callbacks of document observers whose value changed.
 * pendingCount and the per-key observer sets together decide when isIdle lets DataStore drop the
 * cache.
 */
package app.data

import app.crypto.Dispatcher
import app.list2.ListItemSnapshot
import app.observable.ObserverSet
import kotlinx.serialization.KSerializer

/**
 * List query with cached documents and pending request counter.
 */
class QueryCache(
    private val dataApi: SyncStore,
    serializer: KSerializer<*>
) {
    /**
     * Count of list subscriptions not yet torn down: observeList raises it and its returned
     * function lowers it.
     */
    private var pendingCount = 0

    private val cachedValues = mutableMapOf<String, Any?>()
    private val observersByKey = mutableMapOf<String, ObserverSet<(Any?) -> Unit>>()
    private val decoder = SnapshotMapper(serializer as KSerializer<Any?>)

    fun hasKey(key: String): Boolean = cachedValues[key] != null

    fun observeDoc(
        collectionRef: DbPath,
        itemObserver: Subscriber
    ): () -> Unit {
        val observers = observersByKey.getOrPut(collectionRef.key) { ObserverSet<(Any?) -> Unit>() }
        // A cached value is delivered synchronously, before the callback for later changes is
        // registered.
        cachedValues[collectionRef.key]?.let { cachedValue ->
            itemObserver.onAttach(buildDoc(collectionRef, cachedValue))
        }
        return observers.addCallback { newValue ->
            itemObserver.onAttach(buildDoc(collectionRef, newValue))
        }
    }

    fun isIdle(): Boolean =
        pendingCount == 0 && observersByKey.all { it.value.size() == 0 }

    fun observeList(
        listRef: DatabasePath,
        query: QueryParams,
        observer: ListCallback
    ): () -> Unit {
        pendingCount++
        val teardown = dataApi.observe(listRef.path, query, object : TopicArrayListener {
            override fun onTopics(path: String, snapshots: Array<Snapshot>?) {
                // A null snapshot array is ignored and leaves the cache unchanged.
                val decoded = snapshots ?: return
                decoder
                    .toEntries(decoded)
                    .resolveEach(listRef.encryption) { entries ->
                        storeList(entries)
                        observer.onItems(entries)
                    }
            }
        })

        return {
            teardown()
            pendingCount--
        }
    }

    private fun storeList(list: List<ListItemSnapshot>) {
        // With no document observers there is no one to notify, so values are written without
        // comparing.
        if (observersByKey.isEmpty()) {
            list.forEach { cachedValues[it.key] = it.value }
            return
        }
        list.forEach { item ->
            val previous = cachedValues[item.key]
            if (previous == item.value) return@forEach
            cachedValues[item.key] = item.value
            observersByKey[item.key]?.forEachCallback { it(item.value) }
        }
    }

    // Decrypts every item's value and calls onComplete once all of them are done
    private fun List<ListItemSnapshot>.resolveEach(
        dispatcher: Dispatcher?,
        onComplete: (List<ListItemSnapshot>) -> Unit
    ) {
        // Without a dispatcher, or for an empty list, onComplete runs synchronously with the list
        // unchanged.
        if (dispatcher == null || isEmpty()) {
            onComplete(this)
            return
        }

        val resolved = this.toMutableList()
        // Decryptions may finish in any order; each fills its own index, and onComplete fires
        // after the last, e.g. three items count down 3, 2, 1, 0 and complete once.
        var remaining = size
        forEachIndexed { idx, item ->
            dispatcher.decrypt(item.value) { value ->
                resolved[idx] = item.copy(value = value)
                remaining--
                if (remaining == 0) {
                    onComplete(resolved)
                }
            }
        }
    }

    private fun buildDoc(collectionRef: DbPath, value: Any?): CollectionDoc =
        CollectionDoc(collectionRef.path, collectionRef.key, value)

}
