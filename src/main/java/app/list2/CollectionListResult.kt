/*
 * One published state of CollectionList: loading flag, more-items flag, items.
 */
package app.list2

internal data class CollectionListResult(
    val isLoadingItems: Boolean,
    val hasMoreItems: Boolean,
    val items: List<ListItemSnapshot>
)
