/*
 * Gathers the project list state: search text, bottom paging flags, the filter summary and panel,
 * the rows and an optional archive dialog. Since items is nullable, a missing list stays distinct
 * from an empty one.
 */
package app.post.viewdata

import app.model3.DialogViewData
import app.model3.EmptyViewData

data class ProjectListViewData(
    val title: String,
    val createButtonText: String?,
    val empty: EmptyViewData?,
    val searchPlaceholder: String,
    val searchQuery: String,
    val hasMoreAtBottom: Boolean,
    val isLoadingAtBottom: Boolean,
    val filterButtonText: String,
    val isFiltered: Boolean,
    val filter: ProjectListFilterViewData,
    val items: List<ProjectListItemViewData>?,
    val archiveConfirmationDialog: DialogViewData?
)
