/*
 * Observes a keyed list at listRef through the DataStore and publishes it as state. Each query
 * takes the first or last limit entries, depending on reversed, and can be narrowed to entries
 * whose property child equals queryLabel. reload cancels the previous observation and binds
 * loadItems to the lifecycle's active phase. clearLimit and loadMore change limit and trigger
 * reload.
 */
package app.list2

import app.core.Logger
import app.data.DataStore
import app.data.DatabasePath
import app.data.FirebaseQueryByChildImpl
import app.data.FirebaseQueryImpl
import app.data.ListCallback
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.util.bridge.bindOnActive
import kotlin.reflect.KProperty1

internal class CollectionList(
    private val lifecycle: Lifecycle,
    private val collectionStore: DataStore,
    private val listRef: DatabasePath,
    private val property: KProperty1<*, *>? = null,
    private val queryLabel: String? = null,
    private var limit: Int?,
    private val reversed: Boolean = true,
) {
    /**
     * Holds the cancel function from bindOnActive, which reload invokes before binding again.
     */
    private var cancelCollection: (() -> Unit)? = null
    val state = ObservableValue<CollectionListResult>(null)

    init {
        // Resume when lifecycle becomes active
        reload()
    }

    fun clearLimit() = setLimit(null)

    /**
     * Doubles the limit, for example from 20 to 40. It does so only after a first result, while
     * not loading, with a non-null limit and hasMoreItems set. After clearLimit it does nothing.
     */
    fun loadMore() {
        val currentState = state.value ?: return
        if (currentState.isLoadingItems) return
        val currentLimit = limit ?: return
        if (!currentState.hasMoreItems) return
        setLimit(currentLimit * 2)
    }

    private fun setLimit(newLimit: Int?) {
        // Setting the same limit again skips the reload.
        if (newLimit != limit) {
            limit = newLimit
            reload()
        }
    }

    private fun reload() {
        cancelCollection?.invoke()
        cancelCollection = lifecycle.bindOnActive(::loadItems)
    }

    private fun loadItems(): () -> Unit {
        // Build query
        val restrictedQuery = property?.let { FirebaseQueryByChildImpl(it.name, equalTo = queryLabel) }
        val query = FirebaseQueryImpl(
            childQuery = restrictedQuery,
            limitToFirst = limit.takeIf { !reversed },
            limitToLast = limit.takeIf { reversed }
        )

        Logger.debug("CollectionList:: query path=${listRef.path} limitTo=$limit")

        // Only an existing state is marked as loading. On the first load, state stays null until
        // onItems.
        state.value?.let {
            state.setValue(it.copy(isLoadingItems = true))
        }

        return collectionStore.observeList(listRef, query, object : ListCallback {
            override fun onItems(items: List<*>) {
                @Suppress("UNCHECKED_CAST")
                val result = items as List<ListItemSnapshot>
                // hasMore is true when the page is exactly full: limit 20 with 20 items gives
                // true, 15 gives false. If exactly 20 exist, the next load at 40 returns 20 and
                // clears it.
                val hasMore = limit != null && limit == result.size
                // With reversed, the query takes the last entries, and this makes the final entry
                // come first.
                val items = if (reversed) result.reversed() else result

                state.setValue(CollectionListResult(
                    isLoadingItems = false,
                    hasMoreItems = hasMore,
                    items = items
                ))
            }
        })
    }
}
