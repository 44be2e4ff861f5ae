package app.item

/**
 * One snapshot of the list screen; items are the results of its live item presenters.
 */
data class ItemListResult(
    val isLoaded: Boolean,
    val searchQuery: String,
    val teamCurrency: String,
    val canCreateAndEditItems: Boolean,
    val items: List<ItemResult>,
)
