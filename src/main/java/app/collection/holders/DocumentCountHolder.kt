package app.collection.holders

import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import element.state.Acceptor
import element.state.Visitor

/**
 * Observes the team's auto-incrementing numbers document and exposes the next
 * document number per type (current count + 1).
 */
class DocumentCountHolder(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    teamKey: String,
) : Acceptor {

    private val collectionDocs = CollectionDocWatcher(
        lifecycle = lifecycle,
        store = collectionStore,
        query = DbPath.AllAutoIncrementingNumbers(teamKey)
    )

    /**
     * Null until the first fetch, and again after each resubscription, because the watcher sends
     * null first. getCount then returns 1. Example: a stored 41 gives 42.
     */
    private var _countsByType: Map<String, Long>? = null

    /** True once the counter document has been fetched. */
    val isLoaded: Boolean get() = collectionDocs.isSettled

    /**
     * Returns the next available number for [documentType], i.e. existing
     * count + 1, or 1 if no count exists yet.
     */
    fun getCount(documentType: String): Long =
        _countsByType?.get(documentType)?.plus(1L) ?: 1L

    var listener: Visitor? = null
        private set

    init {
        collectionDocs.setObserver(object : CollectionDocWatcher.FetchObserver {
            override fun onDocumentFetched(doc: CollectionDoc?) {
                @Suppress("UNCHECKED_CAST")
                _countsByType = doc?.data?.let { raw ->
                    raw as Map<String, Long>
                }
                // Notifies on every fetch, including the null sent on resubscription.
                listener?.visit(this@DocumentCountHolder)
            }
        })
    }

    override fun accept(visitor: Visitor?) { listener = visitor }
}
