/*
 * Loading flag, more-items flag, and a possibly null item list.
 */
package app.list2

data class SearchableLiveListResult(
    val isLoadingItems: Boolean,
    val hasMoreItems: Boolean,
    val items: List<Any?>?,
)
