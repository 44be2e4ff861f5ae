/*
 * Notifies its listener once the pending presenter reports a result, then runs a one-shot cleanup.
 * Each change reported to the observer goes through the companion onLifecycleResume to
 * notifyIfReady, so readiness is checked again on every change. The listener is attached through
 * accept.
 */
package app.collection.holders

import app.analytics.AnalyticsTracker
import app.data.DataStore
import app.item.ItemEditorPresenter
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.observe.Observer
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import element.state.Acceptor
import element.state.Visitor

/**
 * Holds a pending [ItemEditorPresenter]; once it is ready, the listener is notified
 * and any pending cleanup runs.
 */
class DeferredActionHolder(
    private val lifecycle: Lifecycle,
    private val collectionStore: DataStore,
    private val resolver: PermissionsManager?,
    private val analytics: AnalyticsTracker,
    private val locale: LocaleSyncer,
    private val savedState: SavedStateRegistry,
    private val teamKey: String
) : Acceptor {
    var listener: Visitor? = null
        private set

    var pending: ItemEditorPresenter? = null
        private set

    private var cleanup: (() -> Unit)? = null

    private val observer: Observer = object : Observer {
        override fun onChanged() {
            onLifecycleResume(this@DeferredActionHolder)
        }
    }

    /**
     * Clearing the cleanup after invoking it makes it run at most once, so a later readiness check
     * finds null and skips it.
     */
    private fun runCleanup() {
        cleanup?.invoke()
        cleanup = null
    }

    private fun notifyIfReady() {
        val pending = pending
        // A null pending and a false hasResult both skip notification. When ready, the listener is
        // visited before the cleanup runs.
        if (pending?.hasResult() == true) {
            listener?.visit(this)
            runCleanup()
        }
    }

    override fun accept(visitor: Visitor?) {
        this.listener = visitor
    }

    companion object {
        fun onLifecycleResume(holder: DeferredActionHolder) {
            holder.notifyIfReady()
        }
    }
}
