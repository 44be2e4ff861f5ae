/*
 * Holds one snapshot of a project list screen: items, the active status and state filters, the
 * search query, loading and paging flags, and a pending archive name.
 */
package app.posts

data class ProjectListResult(
    val canCreateAndEditProjects: Boolean,
    val items: List<ProjectListItemResult>,
    val statusFilters: Set<ProjectStatus>,
    val stateFilter: ProjectState,
    val searchQuery: String,
    val isSearching: Boolean,
    val isStateFiltered: Boolean,
    val isStatusFiltered: Boolean,
    val isLoadingItems: Boolean,
    val hasMoreItems: Boolean,
    var pendingArchiveProjectName: String?
)
