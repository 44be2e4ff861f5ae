package app.list2

import app.core.Logger
import app.lifecycle.Lifecycle
import app.lifecycle.ObserverRegistry
import app.observable.ObservableValue
import app.observable.ResultSource
import app.util.bridge.bindOnInactive
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Shows at most targetVisibleCount filtered items, growing by batchSize. Models are kept by key
 * and reused across updates.
 */
internal class SearchableLiveList(
    lifecycle: Lifecycle,
    private val collectionList: CollectionList,
    private val batchSize: Int?,
    private val filter: ItemFilter<Any?>? = null,
    private val modelCreator: (
        lifecycle: ObserverRegistry,
        key: String
    ) -> ResultSource?,
) {
    val state = ObservableValue<SearchableLiveListResult>(null)

    private var visibleState: SearchableListState? = null
    private val modelsByKey = mutableMapOf<String, ModelHolder>()
    private val pendingContinuations = mutableListOf<Continuation<List<Any?>>>()
    /**
     * Null means no cap on visible items.
     */
    private var targetVisibleCount: Int? = batchSize

    init {
        // Going inactive deactivates every model but keeps it for reuse.
        lifecycle.bindOnInactive(::deactivateAll)

        collectionList.state.observe(::onCollectionChanged)
        filter?.addObserver(::onReattach)
    }

    private fun deactivateAll() {
        modelsByKey.forEach { (_, model) ->
            model.setActive(false)
        }
    }

    private fun onCollectionChanged(result: CollectionListResult) {
        recomputeVisibleItems()
    }

    private fun onReattach() {
        setTargetVisibleCount(batchSize) // Should load only one batch when re-attaching
        recomputeVisibleItems()
        // Drop the backing list's limit when the filter asks for it
        if (filter?.isChanged() == true) {
            collectionList.clearLimit()
        }
    }

    private fun getOrCreateModel(item: ListItemSnapshot): ModelHolder =
        modelsByKey.getOrPut(item.key) {
            ModelHolder(
                item.key,
                modelCreator,
                ::onModelChanged
            )
        }

    private fun onModelChanged(key: String?, value: Any?) {
        updateVisibleState()
    }

    private fun removeModel(key: String) {
        val model = modelsByKey.remove(key) ?: return
        model.setActive(false)
    }

    private fun setTargetVisibleCount(count: Int?) {
        if (targetVisibleCount != count) {
            Logger.debug("SearchableLiveList:: updated targetVisibleCount=$count")
            targetVisibleCount = count
            recomputeVisibleItems()
        }
    }

    private fun updateVisibleState() {
        val collectionState = collectionList.state.value ?: return
        val visibleState = visibleState ?: return
        val items = visibleState.items.map(ModelHolder::value)
        val filtered = items.filterNotNull()
        // A null model has no value yet. Such models are left out and the result is reported as
        // loading.
        val hasNilItems = items.size != filtered.size
        val isLoadingItems = hasNilItems || collectionState.isLoadingItems
        // More exists if loaded items were skipped for the cap or the backing list may hold more.
        val hasMoreItems = visibleState.hasUnprocessedItems || collectionState.hasMoreItems

        if (state.value == null && hasNilItems)
            return // No first state while some models are still missing
        state.setValue(SearchableLiveListResult(isLoadingItems, hasMoreItems, filtered))
    }

    private fun recomputeVisibleItems() {
        val collectionState = collectionList.state.value ?: return
        val oldState = visibleState
        // Inactive items get deactivated and possibly removed
        val partiallyDeactivatedItems = oldState?.backingListKeys?.toMutableList()
        val activeItems = mutableListOf<ModelHolder>()
        var processedAllLoadedItems = true

        for (item in collectionState.items) {
            val target = targetVisibleCount
            // Items past the cap are deactivated and mark the pass as incomplete, which keeps
            // hasMoreItems true.
            if (target != null && activeItems.size >= target) {
                // Reached max visible count, stop activating items
                modelsByKey[item.key]?.setActive(false)
                processedAllLoadedItems = false
                partiallyDeactivatedItems?.remove(item.key)
                continue
            }

            // Activate items that have a value and pass the filter, if there is one
            if (item.value != null && (filter?.matches(item.value) != false)) {
                val model = getOrCreateModel(item)
                model.setActive(true)
                activeItems.add(model)
            } else {
                // Deactivate the item's model, if any
                modelsByKey[item.key]?.setActive(false)
            }

            partiallyDeactivatedItems?.remove(item.key) // Processed
        }

        // Remaining in partially deactivated items were not found: Remove
        partiallyDeactivatedItems?.forEach(::removeModel)

        // Every loaded item was processed without reaching the cap, so the backing list is asked
        // to double its limit.
        if (processedAllLoadedItems && collectionState.hasMoreItems) {
            // No more items to process on currently loaded backing list, load more
            Logger.debug("SearchableLiveList:: no more visible items. Load more backing list items")
            collectionList.loadMore()
            // Leaves visibleState null so no empty first result is published.
            if (visibleState == null && activeItems.isEmpty()) {
                // Nothing to show yet: wait for the next backing list update
                return
            }
        }

        val backingListKeys = collectionState.items.map { it.key }
        visibleState = SearchableListState(backingListKeys, !processedAllLoadedItems, activeItems)
        Logger.debug("SearchableLiveList:: updated visible items: size=${activeItems.size}, processedAllLoadedBackingItems=${processedAllLoadedItems}")
        updateVisibleState()
        resumePendingContinuations()
    }

    private fun resumePendingContinuations() {
        val stateValue = state.value ?: return
        stateValue.items ?: return
        // Waiters are held while loading or while more items exist, then each is resumed once
        // with the current filtered items and cleared.
        if (pendingContinuations.isNotEmpty() && !stateValue.isLoadingItems && !stateValue.hasMoreItems) {
            pendingContinuations.forEach { it.resume(stateValue.items) }
            pendingContinuations.clear()
        }
    }

    fun getModelValue(key: String): ResultSource? = modelsByKey[key]?.model

    // Suspends until the whole backing list has been loaded
    suspend fun awaitItems(): List<Any?> = suspendCoroutine { continuation ->
        pendingContinuations.add(continuation)
        // Lifts the limit and the visible cap to fetch the full list. If state is already settled,
        // the waiter resumes at once.
        collectionList.clearLimit()
        setTargetVisibleCount(null)
        resumePendingContinuations()
    }

    /**
     * Grows the cap by one batch, for example 20 to 40 with a batch of 20.
     */
    fun loadMoreIfNeeded() {
        val stateValue = state.value ?: return // Still loading
        if (stateValue.isLoadingItems) return // Results already in loading state
        val count = targetVisibleCount ?: return
        val batch = batchSize ?: return // Not constrained by visible items

        setTargetVisibleCount(count + batch)
    }

    /**
     * Holds the whole backing list's keys, whether items were skipped past the cap, and the active
     * models in order.
     */
    class SearchableListState(
        val backingListKeys: List<String>,
        val hasUnprocessedItems: Boolean,
        val items: List<ModelHolder>
    )
}
