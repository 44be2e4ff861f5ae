/*
 * Maps a result to a view and reuses the cached view while the result for the same key stays
 * equal. Otherwise it rebuilds the view from the current context value. resolve uses a single null
 * key. resolveAll keys each result with the supplied function and evicts every cached key that is
 * missing from the list.
 */
package app.instance.view

import app.observable.ObservableValue

/**
 * Builds a view of type V for each result R in the localized context C, caching views per key.
 */
abstract class CachedViewProvider<C, R, V>(
    private val localizedContextResult: ObservableValue<*>,
    private val cachedViews: MutableMap<String?, CachedView<R, V>> = mutableMapOf(),
) {

    protected abstract fun createView(context: C, result: R): V?

    data class CachedView<R, V>(
        val result: R,
        val view: V,
    )

    /**
     * A null result, or a null view from createView, evicts the key, so an equal result later is
     * rebuilt instead of served from the cache.
     */
    private fun resolveView(key: String?, result: R?): V? {
        if (result == null) {
            cachedViews.remove(key)
            return null
        }
        val cachedView = cachedViews[key]
        if (cachedView != null && cachedView.result == result) {
            return cachedView.view
        }
        @Suppress("UNCHECKED_CAST")
        val context = (localizedContextResult.value ?: return null) as C
        val renderView = createView(context, result)
        if (renderView != null) {
            cachedViews[key] = CachedView(result, renderView)
        } else {
            cachedViews.remove(key)
        }
        return renderView
    }

    fun resolve(result: R?): V? {
        return resolveView(null, result)
    }

    /** Returns null unless every result produced a view; stale cache entries are dropped. */
    fun resolveAll(
        results: List<R>,
        key: (R) -> String,
    ): List<V>? {
        // Starts with all cached keys and removes each key met in results, so the keys left at the
        // end are stale.
        val seenKeys = cachedViews.keys.toMutableSet()
        val renderList = mutableListOf<V>()
        for (result in results) {
            val partKey = key(result)
            seenKeys.remove(partKey)
            val renderView = resolveView(partKey, result)
            if (renderView != null) {
                renderList += renderView
            }
        }
        seenKeys.forEach { cachedViews.remove(it) }
        // Views built for the other results stay cached even when null is returned.
        if (renderList.size != results.size) {
            return null
        }
        return renderList
    }
}
