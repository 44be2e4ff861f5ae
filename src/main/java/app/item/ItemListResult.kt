package app.item

/**
 * One snapshot of the list screen; items are live presenters, not plain data.
 */
data class ItemListResult(
    val isLoaded: Boolean,
    val searchQuery: String,
    val teamCurrency: String,
    val canCreateAndEditItems: Boolean,
    val items: List<ItemEditorPresenter>,
)
