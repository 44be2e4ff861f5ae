/*
 * Watches one workflow document and the team's sent emails for that workflow, and exposes a
 * combined send status. Listening is reference counted. The first observe call subscribes to the
 * document and the sent-email list, and removing the last observer cancels both. Document arrivals
 * and list state changes reach observers only once hasResult is true. workflowStatus is rebuilt on
 * each read from the mapped sent-email list and the workflow data.
 */
package app.collection.holders

import app.data.CollectionDoc
import app.data.DataStore
import app.data.DatabasePath
import app.data.DbPath
import app.data.Subscriber
import app.documentstatus.DocumentStatus
import app.lifecycle.Lifecycle
import app.list2.CollectionList
import app.observe.Observable
import app.observe.Observer
import app.sentemail.SentEmailData
import app.workflow.WorkflowData
import app.workflow.WorkflowMapper

class WorkflowWatcher(
    private val lifecycle: Lifecycle,
    private val collectionStore: DataStore,
    private val teamKey: String,
    val workflowKey: String,
) : Observable {
    /**
     * Set by documentListener and null until the first delivery. It is kept after unsubscribing.
     */
    var document: CollectionDoc? = null

    private val workflowPath = DbPath.Workflow(
        teamKey = teamKey,
        workflowKey = workflowKey,
    )

    private var stopDocumentListener: (() -> Unit)? = null
    private var stopWorkflowListener: (() -> Unit)? = null

    private val documentListener =
        object : Subscriber {
            override fun onAttach(doc: CollectionDoc) {
                // Storing before notifying lets hasResult and workflowStatus see the new document.
                document = doc
                notifyObservers()
            }
        }

    /**
     * Computed on every read, not cached. It takes the first status DocumentStatus.getStatuses
     * returns and is null when that list is empty.
     */
    val workflowStatus: WorkflowStatus?
        get() {
            val mapped = WorkflowMapper.sentEmailFor(workflowFlow)
            val sendStatus =
                DocumentStatus.getStatuses(
                    workflow = document?.data as WorkflowData?,
                    sentEmail = mapped,
                ).firstOrNull()

            return if (sendStatus != null) {
                WorkflowStatus(
                    workflowKey = workflowKey,
                    workflowData = document?.data as WorkflowData?,
                    sendStatus = sendStatus,
                )
            } else {
                null
            }
        }

    /**
     * Sent emails of the team, queried through SentEmailData::workflowKey with this watcher's key
     * as label and no limit.
     */
    internal val workflowFlow = CollectionList(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        listRef = DatabasePath.SentEmails(teamKey),
        property = SentEmailData::workflowKey,
        queryLabel = workflowKey,
        limit = null,
    )

    private val observers = mutableSetOf<Observer>()

    /**
     * A workflow counts as having data only when startedAt is set. Without it, hasResult does not
     * wait for the sent-email list.
     */
    private fun hasWorkflowData(): Boolean = (document?.data as WorkflowData?)?.startedAt != null

    private fun notifyObservers() {
        // Changes reach observers only once hasResult() is true. Earlier loading states are
        // dropped.
        if (hasResult()) {
            observers.forEach {
                it.onChanged()
            }
        }
    }

    // True once the document is loaded and either the sent-email list has finished loading or no workflow data exists.
    override fun hasResult(): Boolean =
        document != null &&
                (workflowFlow.state.value?.isLoadingItems == false || hasWorkflowData().not())

    /**
     * Only the first observer opens the subscriptions. Later ones just join the set, and adding
     * the same observer twice keeps one entry.
     */
    override fun observe(observer: Observer): () -> Unit {
        if (observers.isEmpty()) {
            stopDocumentListener =
                collectionStore.observeDocument(
                    lifecycle = lifecycle,
                    collectionRef = workflowPath,
                    collectionDocObserver = documentListener,
                )

            stopWorkflowListener =
                workflowFlow.state.observe {
                    // List state changes pass through the same hasResult gate as document
                    // arrivals.
                    notifyObservers()
                }
        }

        observers.add(observer)
        // Removes only this observer. When the set empties, both subscriptions are cancelled and
        // cleared, so a later observe reopens them.
        return {
            observers.remove(observer)

            if (observers.isEmpty()) {
                stopDocumentListener?.invoke()
                stopDocumentListener = null
                stopWorkflowListener?.invoke()
                stopWorkflowListener = null
            }
        }
    }
}
