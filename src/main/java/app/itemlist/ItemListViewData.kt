package app.itemlist

import app.model3.EmptyViewData

/**
 * View data for the item list screen.
 *
 * @property isLoaded True if items are loaded
 * @property isEmpty True if no items exist
 * @property isCreateAllowed True if user can create items
 * @property title The screen title
 * @property items List of items to display
 * @property empty Empty view data when no items
 * @property searchQuery Current search query
 * @property searchHint Hint text for search field
 * @property createButtonText Text for create button
 * @property header Table header data
 */
data class ItemListViewData(
    val isLoaded: Boolean,
    val isEmpty: Boolean,
    val isCreateAllowed: Boolean,
    val title: String,
    val items: List<ItemListItemViewData>,
    val empty: EmptyViewData?,
    val searchQuery: String,
    val searchHint: String,
    private val createButtonText: String?,
    private val header: ItemListHeaderViewData,
)
