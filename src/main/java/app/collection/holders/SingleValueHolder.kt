package app.collection.holders

import app.contracts.data.ContractData
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import element.state.Acceptor
import element.state.Visitor

/**
 * Observes a single contract document selected by [key].
 */
class SingleValueHolder(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    private val teamKey: String,
) : Acceptor {

    private val docWatcher = CollectionDocWatcher(
        lifecycle = lifecycle,
        store     = collectionStore,
        query     = null
    )

    var key: String? = null
        private set

    /** Contract data from the watched document. Or null if not yet loaded. */
    var value: ContractData? = null
        private set

    /** True if [docWatcher] has either resolved a document or has a null query. */
    val isReady: Boolean get() = docWatcher.isSettled

    private val observer = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(doc: CollectionDoc?) {
            @Suppress("UNCHECKED_CAST")
            value = doc?.data as ContractData?
            listener?.visit(this@SingleValueHolder)
        }
    }

    var listener: Visitor? = null
        private set

    init {
        docWatcher.setObserver(observer)
    }

    override fun accept(visitor: Visitor?) { listener = visitor }
    /**
     * An unchanged key returns early. A null key clears the query, so isReady becomes true while
     * value stays null.
     */
    fun setKey(newKey: String?) {
        if (key == newKey) return
        key = newKey
        // Example: setKey("a") then setKey(null) notifies with null and leaves the holder settled.
        docWatcher.setQuery(if (newKey != null) DbPath.Contract(teamKey, newKey) else null)
    }
}
