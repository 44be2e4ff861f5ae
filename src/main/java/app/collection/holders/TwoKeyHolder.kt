package app.collection.holders

import app.client2.ClientData
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import element.state.Acceptor
import element.state.Visitor

/**
 * Observes two client documents and switches between them depending on
 * whether `_useSecond` is set.
 */
class TwoKeyHolder(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    private val teamKey: String,
) : Acceptor {

    /**
     * Both watchers start with a null query and count as settled until a key is set.
     */
    private val firstDoc = CollectionDocWatcher(
        lifecycle = lifecycle,
        store = collectionStore,
        query = null
    )

    private val secondDoc = CollectionDocWatcher(
        lifecycle = lifecycle,
        store = collectionStore,
        query = null
    )

    private var _firstKey: String? = null
    private var _secondKey: String? = null
    /**
     * Only nullness matters. Any non-null value selects the second document, and its content is
     * ignored.
     */
    private var _useSecond: String? = null
    private var _primaryValue: ClientData? = null
    private var _secondaryValue: ClientData? = null

    private val firstObserver = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(doc: CollectionDoc?) {
            @Suppress("UNCHECKED_CAST")
            _primaryValue = doc?.data as ClientData?
            listener?.visit(this@TwoKeyHolder)
        }
    }

    private val secondObserver = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(doc: CollectionDoc?) {
            @Suppress("UNCHECKED_CAST")
            _secondaryValue = doc?.data as ClientData?
            listener?.visit(this@TwoKeyHolder)
        }
    }

    /** Data from the currently active document. Or null if not yet loaded. */
    val activeValue: ClientData? get() = if (_useSecond != null) _secondaryValue else _primaryValue
    /** ID of the document currently considered active based on [_useSecond]. */
    val activeKey: String? get()   = if (_useSecond != null) _secondKey else _firstKey
    /** ID of the first (current / primary) client document. */
    val firstKey: String? get()  = _firstKey
    /** True if both watchers have either resolved a document or have a null query. */
    val isComplete: Boolean get() = firstDoc.isSettled && secondDoc.isSettled

    var listener: Visitor? = null
        private set

    init {
        // setObserver replays an already fetched document. Both queries are null here, so nothing
        // is replayed yet.
        firstDoc.setObserver(firstObserver)
        secondDoc.setObserver(secondObserver)
    }

    override fun accept(visitor: Visitor?) { listener = visitor }

    fun setFirstKey(key: String?) {
        // An unchanged key returns early and keeps the subscription. A new key makes the watcher
        // send null, so the value clears and the listener is notified before the new document
        // arrives.
        if (_firstKey == key) return
        _firstKey = key
        // A null key clears the query. The watcher is then settled and the value stays null.
        firstDoc.setQuery (if (key != null) DbPath.Client(teamKey = teamKey, clientKey = key ) else null)
    }

    fun setSecondKey(key: String?) {
        if (_secondKey == key) return
        _secondKey = key
        secondDoc.setQuery(if (key != null) DbPath.Client(teamKey = teamKey, clientKey = key) else null)
    }

    fun setUseSecond(value: String?) {
        if (_useSecond == value) return
        // Both documents are already watched, so switching only notifies and starts no fetch.
        _useSecond = value
        listener?.visit(this)
    }
}
