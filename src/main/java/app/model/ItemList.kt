package app.model

import app.model3.EmptyViewData

/**
 * A plain list screen's state (named by ItemListAdapter and the contract list, not in the tree).
 * header is the empty-state content shown in place of an empty list.
 */
data class ItemList(
    val isLoaded: Boolean,
    val isEmpty: Boolean,
    val title: String,
    val header: EmptyViewData?,
    val isFabVisible: Boolean,
    val items: List<ListItem>,
)
