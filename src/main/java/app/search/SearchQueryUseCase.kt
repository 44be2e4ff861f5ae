package app.search

import app.observable.ObserverSet
import app.observe.ScopedStateHolder

class SearchQueryUseCase(
    private val liveInstance: ScopedStateHolder,
    private val eventObserverStore: ObserverSet
) {
    /**
     * The query is queued as an action on liveInstance, not set directly on the presenter.
     */
    fun updateSearchQuery(searchQuery: String) {
        liveInstance.addAction { _, presenter ->
            presenter.setSearchQuery(searchQuery)
        }
    }
}
