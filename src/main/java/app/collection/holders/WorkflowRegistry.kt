/*
 * Keeps one WorkflowWatcher per workflow key of a team and publishes a single WorkflowStatus
 * derived from them. setWorkflowKeys compares the old and new key sets, subscribes watchers for
 * added keys and unsubscribes dropped ones, then keeps the list sorted by key. Every key change
 * and every watcher change recomputes the status from the last watcher in key order. The visitor
 * set through accept is notified only when that status changes.
 */
package app.collection.holders

import app.data.DataStore
import app.lifecycle.Lifecycle
import app.observe.Observer
import element.state.Acceptor
import element.state.Visitor

class WorkflowRegistry(
    private val lifecycle: Lifecycle,
    private val collectionStore: DataStore,
    private val teamKey: String,
) : Acceptor {
    /**
     * Null means no keys were set yet. It is treated as an empty set when comparing.
     */
    private var workflowKeys: Set<String>? = null
    val workflows = mutableListOf<WorkflowWatcher>()
    /**
     * Cancel functions returned by each watcher's observe, keyed by workflow key.
     */
    private val stoppers = mutableMapOf<String, () -> Unit>()
    var listener: Visitor? = null
        private set

    /**
     * Example: old {a, b} and new {b, c} creates and subscribes a watcher for c, cancels and
     * removes the one for a, and leaves the list ordered [b, c].
     */
    private fun syncWorkflows(oldKeys: Set<String>, newKeys: Set<String>) {
        (newKeys - oldKeys).forEach { createdKey ->
            val watcher = WorkflowWatcher(
                lifecycle = lifecycle,
                collectionStore = collectionStore,
                teamKey = teamKey,
                workflowKey = createdKey,
            )

            stoppers[createdKey] = watcher.observe(workflowObserver)
            workflows.add(watcher)
        }
        (oldKeys - newKeys).forEach { removedKey ->
            stoppers[removedKey]?.invoke()
            workflows.removeAll {
                it.workflowKey == removedKey
            }
        }
        // Sorting by key makes lastOrNull in updateStatus pick the watcher with the greatest key.
        if (workflows.size > 1) {
            workflows.sortWith(compareBy(WorkflowWatcher::workflowKey))
        }
    }

    /**
     * Published when there are no watchers, or when the last watcher has no status.
     */
    private fun emptyStatus() = WorkflowStatus(
        workflowKey = null,
        workflowData = null,
        sendStatus = null,
    )

    private val workflowObserver =
        object : Observer {
            override fun onChanged() {
                updateStatus()
            }
        }

    private fun updateStatus() {
        // Publishing waits until every watcher reports hasResult() true. A later onChanged
        // retries.
        if (workflows.any { it.hasResult().not() }) return

        // With watchers for keys a and b both ready, b's status is published, or the all-null
        // status if b yields none.
        publishStatus(workflows.lastOrNull()?.workflowStatus ?: emptyStatus())
    }

    /**
     * Passing null makes hasStatus false again.
     */
    fun publishStatus(newStatus: WorkflowStatus?) {
        if (status != newStatus) {
            status = newStatus
            listener?.visit(this)
        }
    }

    var status: WorkflowStatus? = null
        private set

    val hasStatus get() = status != null

    /**
     * Setting null removes every watcher and then publishes the all-null status.
     */
    fun setWorkflowKeys(workflowKeys: Set<String>?) {
        if (this.workflowKeys != workflowKeys) {
            val old = this.workflowKeys
            this.workflowKeys = workflowKeys
            syncWorkflows(
                oldKeys = old.orEmpty(),
                newKeys = workflowKeys.orEmpty(),
            )

            updateStatus()
        }
    }

    override fun accept(visitor: Visitor?) {
        listener = visitor
    }
}
