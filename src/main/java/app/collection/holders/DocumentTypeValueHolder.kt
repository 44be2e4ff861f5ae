package app.collection.holders

import app.contracts.data.DefaultContractsData
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.documents.DocumentType
import app.lifecycle.Lifecycle
import element.state.Acceptor
import element.state.Visitor

/**
 * Observes the team's default contracts document and exposes the estimate or
 * invoice value based on a [DocumentType].
 */
class DocumentTypeValueHolder(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    teamKey: String,
    private val documentType: DocumentType
) : Acceptor {

    private val docWatcher = CollectionDocWatcher(
        lifecycle = lifecycle,
        store = collectionStore,
        query = DbPath.DefaultContracts(teamKey = teamKey)
    )

    /** Raw default contracts data, null until first fetch. */
    private var defaultContracts: DefaultContractsData? = null

    /** True once the default contracts document has been fetched. */
    val isReady: Boolean get() = docWatcher.isSettled

    /** The default value for this holder's document type, or `null` if not set. */
    val value: String? get() = getValueFor(documentType.value)

    /** The default value for another document type, or `null` if not set. */
    fun getValueFor(documentType: String): String? {
         // Only Estimate and Invoice have defaults. Repeat types and strings that fromValue does
         // not recognise give null.
         return when (DocumentType.fromValue(documentType)) {
            DocumentType.Estimate -> defaultContracts?.estimate
            DocumentType.Invoice  -> defaultContracts?.invoice
            DocumentType.RepeatItem,
            DocumentType.RepeatPhoto,
            null -> null
        }
    }

    var listener: Visitor? = null
        private set



    /**
     * Keep this above init. Kotlin runs property initializers and init blocks in declaration
     * order, so init would otherwise register a null observer.
     */
    private val observer = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(doc: CollectionDoc?) {
            @Suppress("UNCHECKED_CAST")
            updateValue(doc?.data as DefaultContractsData?)
        }
    }

    init {
        docWatcher.setObserver(observer)
    }

    private fun updateValue(newValue: DefaultContractsData?) {
        // Equal data is not re-announced. The null sent before the first fetch therefore never
        // notifies, because defaultContracts is already null.
        if (defaultContracts == newValue) return
        defaultContracts = newValue
        listener?.visit(this)
    }

    override fun accept(visitor: Visitor?) { listener = visitor }
}
