/*
 * Forwards list commands to the document list view model through queued actions. search passes the
 * query on, clear reloads the list, and the two create actions notify every registered observer as
 * a PresenterLifecycleListener.
 */
package app.document.edit

import app.actions.CreateAction
import app.documents.DocumentListViewModel
import localize.LocalizedState
import app.observable.ObserverSet
import app.observe.ScopedStateHolder

class SearchPresenter(
    private val liveInstance: ScopedStateHolder<LocalizedState, DocumentListViewModel>,
    private val observerStore: ObserverSet<Any?>
) {

    fun search(searchQuery: String) {
        liveInstance.addAction { _, userKey ->
            userKey.search(searchQuery)
        }
    }

    /**
     * Clearing reloads the list rather than searching with an empty query.
     */
    fun clear() {
        liveInstance.addAction { _, userKey ->
            userKey.reload()
        }
    }

    /**
     * CREATE_ESTIMATE calls onStart and CREATE_INVOICE calls onStop on each listener. An unknown
     * key throws IllegalStateException when the queued action runs, and an observer that is not a
     * listener fails its cast.
     */
    fun performAction(actionKey: String) {
        liveInstance.addAction { _, _ ->
            when (CreateAction.lookup(actionKey) ?: throw IllegalStateException("Invalid action $actionKey")) {
                CreateAction.CREATE_ESTIMATE -> observerStore.forEachCallback { createEstimate(it as PresenterLifecycleListener) }
                CreateAction.CREATE_INVOICE -> observerStore.forEachCallback { createInvoice(it as PresenterLifecycleListener) }
            }
        }
    }

    private fun createInvoice(it: PresenterLifecycleListener) {
        it.onStop()
    }

    private fun createEstimate(it: PresenterLifecycleListener) {
        it.onStart()
    }
}
