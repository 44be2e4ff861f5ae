/*
 * Shares subscriptions to a SyncStore by path, so each document or list path has at most one
 * DocumentWatcher or QueryCache in use at a time. A document observer reads from a list cache that
 * already holds its key; otherwise it uses a per-document watcher that follows the lifecycle's
 * start and stop. Each returned function undoes its own registration, and the list's function also
 * drops the shared cache once it is idle.
 */
package app.data

import app.core.Logger2
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver

class DataStore(private val dataApi: SyncStore) {
    /**
     * Keyed by a list's path; observeDocument looks a document's path up in this same map, so a
     * document can reuse the query over its collection.
     */
    private val queryCaches = mutableMapOf<String, QueryCache>()
    private val documentWatchers = mutableMapOf<String, DocumentWatcher>()

    val databaseId: String get() = dataApi.getId()

    fun observeDocument(
        lifecycle: Lifecycle,
        collectionRef: DbPath,
        collectionDocObserver: Subscriber
    ): () -> Unit {
        // The choice is made once, here; a key that enters the cache later does not move an
        // existing observer over.
        val created = existingDocObserver(collectionRef, collectionDocObserver)
            ?: newDocObserver(collectionRef, collectionDocObserver)
        lifecycle.addObserver(created)

        return {
            lifecycle.removeObserver(created)
        }
    }

    private fun newDocObserver(
        collectionRef: DbPath,
        collectionDocObserver: Subscriber
    ): LifecycleObserver = object : LifecycleObserver {
        private var cancel: (() -> Unit)? = null

        override fun onCreate() = Unit

        override fun onStart() {
            Logger2.debug("Started observing collection doc: ${collectionRef.fullPath}")
            // Keyed by fullPath so all observers of one document share one watcher and one store
            // subscription.
            val watcher = documentWatchers.getOrPut(collectionRef.fullPath) {
                DocumentWatcher(dataApi, collectionRef)
            }
            cancel = watcher.addObserver(collectionDocObserver)
        }

        override fun onStop() {
            Logger2.debug("Stopped observing collection doc: ${collectionRef.fullPath}")
            cancel?.invoke()
            cancel = null
            // Checked after the cancel above, so the watcher is dropped only when no other
            // subscriber remains on it.
            if (documentWatchers[collectionRef.fullPath]?.hasNoObservers() == true) {
                documentWatchers.remove(collectionRef.fullPath)
            }
        }
    }

    private fun existingDocObserver(
        collectionRef: DbPath,
        collectionDocObserver: Subscriber
    ): LifecycleObserver? {
        val queryCache = queryCaches[collectionRef.path] ?: return null
        // hasKey is false for a value cached as null, which falls back to a dedicated watcher.
        if (!queryCache.hasKey(collectionRef.key)) return null

        return object : LifecycleObserver {
            private var cancel: (() -> Unit)? = null

            override fun onCreate() = Unit

            override fun onStart() {
                cancel = queryCache.observeDoc(collectionRef, collectionDocObserver)
            }

            override fun onStop() {
                cancel?.invoke()
                cancel = null
            }
        }
    }

    fun observeList(
        listRef: DatabasePath,
        query: QueryParams,
        observer: ListCallback
    ): () -> Unit {
        val queryCache = queryCaches.getOrPut(listRef.path) {
            QueryCache(dataApi, listRef.serializer)
        }
        val cancel = queryCache.observeList(listRef, query, observer)
        return {
            cancel()
            // isIdle also counts document observers attached to this cache, so a cache still
            // serving documents stays in the map.
            if (queryCache.isIdle()) {
                queryCaches.remove(listRef.path)
            }
        }
    }

    fun createBatch(): WriteBatch = WriteBatch(dataApi)
}
