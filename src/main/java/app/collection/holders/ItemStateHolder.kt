/*
 * Keeps the team's default tax document, which a CollectionDocWatcher watches, and visits the
 * listener whenever the fetched data changes.
 */
package app.collection.holders

import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import app.tax.TaxData
import element.state.Acceptor
import element.state.Visitor

/**
 * Holds the [TaxData] state for a single collection document.
 */
class ItemStateHolder(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    teamKey: String
) : Acceptor {
    var item: TaxData? = null
        private set

    var listener: Visitor? = null
        private set

    private val observer: CollectionDocWatcher.FetchObserver = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(doc: CollectionDoc?) {
            // A missing document clears item. The nullable cast throws if the data is not TaxData.
            setItem(doc?.data as TaxData?)
        }
    }

    private val source = CollectionDocWatcher(
        lifecycle,
        collectionStore,
        DbPath.DefaultTax(teamKey)
    ).also { it.setObserver(observer) }

    fun isSourceLoaded(): Boolean {
        return source.isSettled
    }

    override fun accept(visitor: Visitor?) {
        this.listener = visitor
        // Visiting on attach hands the listener the current item at once, even before any fetch.
        listener?.visit(this)
    }

    fun setItem(item: TaxData?) {
        // Equal data leaves item untouched and sends no notification.
        if (this.item != item) {
            this.item = item
            listener?.visit(this)
        }
    }
}
