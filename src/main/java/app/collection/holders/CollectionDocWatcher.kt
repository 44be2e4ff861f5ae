package app.collection.holders

import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.lifecycle.Lifecycle

/**
 * Subscribes to a single collection document at [query] and passes it to the
 * observer once fetched. Every (re)subscription first clears the fetched
 * document and notifies the observer with null.
 */
class CollectionDocWatcher(
    private val lifecycle: Lifecycle,
    private val store: DataStore,
    query: DbPath?,
) {
    var query: DbPath? = query
        private set

    private var fetchedDoc: CollectionDoc? = null
    private var observer: FetchObserver? = null
    private var cancelHandle: (() -> Unit)? = null

    /** True when there is nothing pending: query is null, or the document has been retrieved. */
    val isSettled: Boolean get() = query == null || fetchedDoc != null

    private val listener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            fetchedDoc = doc
            observer?.onDocumentFetched(doc)
        }
    }

    /**
     * This runs before any observer is set, so the initial null goes to nobody. A non-null query
     * starts subscribing immediately.
     */
    init { refresh() }

    fun setObserver(fetchedCollectionDocObserver: FetchObserver) {
        observer = fetchedCollectionDocObserver
        // Replays only a non-null fetched document. A pending fetch is reported later through the
        // listener.
        fetchedDoc?.let { fetchedCollectionDocObserver.onDocumentFetched(it) }
    }

    fun setQuery(newQuery: DbPath?) {
        // An equal query leaves the current subscription untouched.
        if (query == newQuery) return
        query = newQuery
        refresh()
    }

    private fun refresh() {
        // The document is cleared and null is reported before the old subscription is cancelled.
        // Observers therefore never keep a document from the previous query, even when the new
        // query is null.
        fetchedDoc = null
        observer?.onDocumentFetched(null)
        cancelHandle?.invoke()
        cancelHandle = query?.let { store.observeDocument(lifecycle, it, listener) }
    }

    interface FetchObserver {
        fun onDocumentFetched(doc: CollectionDoc?)
    }
}
