/*
 * Watches one stored document-list entry and republishes it as a DocumentListItemResult. On
 * construction it registers a Subscriber with the DataStore for the path built from the team and
 * document keys. Each delivered CollectionDoc is assigned to the document property, whose setter
 * publishes only when the doc differs from the one held. Observers subscribe through observe,
 * which turns every change of result into a bare onChanged call.
 */
package app.documents

import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.document3.DocumentRepository
import app.documentstatus.DocumentStatus
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.payment.PaymentStatus
import documentlist.DocumentListItemData

class DocumentDetailViewModel(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    persistence: DocumentRepository,
    teamKey: String,
    documentKey: String
) : Observable, ResultSource {

    private val persistence = persistence
    private val teamKey = teamKey
    private val documentKey = documentKey

    /**
     * The setter ignores a document equal to the current one, so an identical re-delivery does not
     * publish again. A null assignment is stored, but publishResult skips it and the previous
     * result stays.
     */
    private var document: CollectionDoc? = null
        set (value) {
            if (field != value) {
                field = value
                publishResult()
            }
        }

    private fun publishResult() {
        val document = document
        if (document != null) {
            // A missing data payload is treated as a deleted entry: every optional field becomes
            // null and isDeleted is true.
            val data = document.data as DocumentListItemData?
            result.setValue(DocumentListItemResult(
                documentKey = documentKey,
                createdAt = data?.createdAt,
                sendStatus = DocumentStatus.fromEvent(
                    eventType = data?.sendStatus,
                    date = data?.sendStatusDate,
                    signedAt = data?.signedAt
                ),
                paymentStatus = PaymentStatus.fromLabel(label = data?.paymentStatus),
                signedAt = data?.signedAt,
                type = DocumentType.fromValue(value = data?.documentType),
                number = data?.number,
                projectName = data?.projectName,
                projectKey = data?.projectKey,
                clientName = data?.clientName,
                clientKey = data?.clientKey,
                total = data?.total,
                isDeleted = data == null
            ))
        }
    }

    private val documentListener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            document = doc
        }
    }

    /**
     * Starts empty, so hasResult is false until the first non-null document arrives.
     */
    override val result = ObservableValue<DocumentListItemResult>(null)

    /**
     * Kotlin runs initializers in declaration order, so result already exists if the store
     * delivers a document while the subscriber is being registered.
     */
    init {
        collectionStore.observeDocument(lifecycle,
            collectionRef = DbPath.DocumentsListAllItem(teamKey, documentKey),
            collectionDocObserver = documentListener)
    }

    /**
     * Returns the unsubscribe function from result.observe, so the caller must keep it to detach.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe {
            observer.onChanged()
        }
    }

    override fun hasResult(): Boolean {
        return result.value != null
    }
}
