/*
 * Keeps the latest fetched email signatures document of the team and visits the listener when it
 * changes. The watcher's observer passes each document to the companion onResultChanged, which
 * stores it through setResult.
 */
package app.collection.holders

import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import element.state.Acceptor
import element.state.Visitor
import teams.info.EmailSignaturesData

/**
 * Holds the [EmailSignaturesData] result for a team's email signature setup.
 */
class ResultStateHolder(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    teamKey: String
) : Acceptor {
    /**
     * Holds the whole document rather than its data; resultValue casts the data on each read.
     */
    private var result: CollectionDoc? = null

    var listener: Visitor? = null
        private set

    private val observer: CollectionDocWatcher.FetchObserver = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(doc: CollectionDoc?) {
            onResultChanged(this@ResultStateHolder, doc)
        }
    }

    private val source = CollectionDocWatcher(
        lifecycle,
        collectionStore,
        DbPath.EmailSignatures(teamKey)
    ).also { it.setObserver(observer) }

    /**
     * The cast admits null but throws if the document data is not EmailSignaturesData.
     */
    val resultValue: EmailSignaturesData?
        get() = result?.data as EmailSignaturesData?

    fun hasResult(): Boolean {
        // The check is on the document, so a fetched document with null data still counts as a
        // result.
        return result != null
    }

    override fun accept(visitor: Visitor?) {
        this.listener = visitor
    }

    private fun setResult(result: CollectionDoc?) {
        if (this.result != result) {
            this.result = result
            listener?.visit(this)
        }
    }

    companion object {
        fun onResultChanged(holder: ResultStateHolder, doc: CollectionDoc?) {
            holder.setResult(doc)
        }
    }
}
