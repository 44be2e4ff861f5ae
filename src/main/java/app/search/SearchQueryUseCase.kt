/*
 * Forwards a search query to the screen's presenter through the live instance holder.
 */
package app.search

import app.item.ItemListScreenPresenter
import app.observable.ObserverSet
import app.observe.ScopedStateHolder

class SearchQueryUseCase(
    private val liveInstance: ScopedStateHolder<Any, ItemListScreenPresenter>,
    private val eventObserverStore: ObserverSet<Any?>
) {
    fun updateSearchQuery(searchQuery: String) {
        // The action ignores its first argument and uses only the presenter.
        liveInstance.addAction { _, presenter ->
            presenter.setSearchQuery(searchQuery)
        }
    }
}
