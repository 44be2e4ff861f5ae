/*
 * Holds the documents list screen state: loading, export, paging, search and the optional empty
 * view.
 */
package app.ui3

import app.model3.EmptyViewData

data class DocumentsListStatusViewData(
    val isEmpty: Boolean,
    val isLoadingItems: Boolean,
    val isPreparingExport: Boolean,
    val hasMoreItems: Boolean,
    val searchPlaceholder: String?,
    val searchQuery: String,
    val empty: EmptyViewData?,
)
