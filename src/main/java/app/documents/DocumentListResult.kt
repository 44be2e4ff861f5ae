/*
 * Immutable state for a document list, combining untyped items with search, paging, export,
 * permission and pending-deletion values.
 */
package app.documents

data class DocumentListResult(
    val items: List<*>?,
    val searchQuery: String?,
    val isLoadingItems: Boolean,
    val hasMoreItems: Boolean,
    val isPreparingExport: Boolean,
    val isAdmin: Boolean,
    val teamCurrency: String,
    val pendingDeleteEltaTecKey: String?,
)
