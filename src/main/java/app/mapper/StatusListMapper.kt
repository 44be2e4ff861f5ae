/*
 * Builds the project list screen: rows, search field, paging flags, filter sheet, empty state and
 * archive confirmation. Rows come from an ArchiveActionMapper fed the result items keyed by
 * projectKey. buildFilterSection turns the ProjectState and ProjectStatus enums into toggle
 * buttons and a selection list. buildStatusSection picks one empty-state message from the search
 * and filter flags in a fixed priority order.
 */
package app.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.model3.ListSelectionItemViewData
import app.model3.ListSelectionViewData
import app.model3.ToggleButtonGroupViewData
import app.model3.ToggleButtonViewData
import app.observable.ObservableValue
import app.post.viewdata.ProjectListFilterViewData
import app.posts.ProjectListResult
import app.posts.ProjectStatus
import app.posts.ProjectState as StateFilter
import app.posts.toLabel
import app.contract.StringFormatter
import app.post.viewdata.ProjectListViewData
import app.model3.EmptyViewData
import localize.LocalizedState

/**
 * Maps [ProjectListResult] to [ProjectListViewData]; the list items are mapped by [ArchiveActionMapper].
 */
class StatusListMapper(
    localizedContextResult: ObservableValue<LocalizedState>,
) : CachedViewProvider<LocalizedState, ProjectListResult, ProjectListViewData>(localizedContextResult) {

    /**
     * Built on the same localizedContextResult, so rows and the rest of the screen read from the
     * same LocalizedState source.
     */
    private val archiveMapper = ArchiveActionMapper(localizedContextResult)

    override fun createView(context: LocalizedState, result: ProjectListResult): ProjectListViewData {
        return map(context, result)
    }

    private fun map(
        context: LocalizedState,
        result: ProjectListResult,
    ): ProjectListViewData {
        // A null from resolveAll is treated as no rows, which can then surface the empty state
        // below.
        val content = archiveMapper.resolveAll(result.items) { it.projectKey } ?: emptyList()

        // The empty state waits until loading stops, so an empty list shows no message while
        // isLoadingItems is true. The archive dialog exists only while pendingArchiveProjectName
        // is set, and its message embeds that name.
        return ProjectListViewData(
            title = context.locale.projectsTitle(),
            createButtonText = context.locale.addProjectText().takeIf { result.canCreateAndEditProjects },
            filter = buildFilterSection(context, result),
            empty = if (content.isEmpty() && !result.isLoadingItems) {
                buildStatusSection(context, result)
            } else {
                null
            },
            searchPlaceholder = context.locale.searchPlaceholder(),
            searchQuery = result.searchQuery,
            hasMoreAtBottom = result.hasMoreItems,
            isLoadingAtBottom = result.isLoadingItems,
            filterButtonText = if (!result.isStateFiltered && !result.isStatusFiltered) {
                // Searching alone keeps the plain filter text; only a state or status filter
                // switches to the active wording, the same test as isFiltered.
                context.locale.filterText()
            } else {
                context.locale.filterActiveText()
            },
            isFiltered = result.isStateFiltered || result.isStatusFiltered,
            items = content,
            archiveConfirmationDialog = result.pendingArchiveProjectName?.let { projectName ->
                DialogViewData(
                    context.locale.archiveDialogTitle(),
                    StringFormatter.format(context.locale.archiveDialogMessageTemplate(), projectName),
                    context.locale.cancelText(),
                    context.locale.archiveText(),
                    true,
                )
            },
        )
    }

    private fun buildFilterSection(
        context: LocalizedState,
        result: ProjectListResult,
    ): ProjectListFilterViewData {
        // selectedButtonIndex is the position of result.stateFilter in entries, the same order the
        // buttons are built in. stateFilter is non-null, since the when in buildStatusSection has
        // no null branch, so indexOf never yields -1.
        return ProjectListFilterViewData(
            title = context.locale.filterTitle(),
            stateSectionTitle = context.locale.filterStateTitle(),
            state = ToggleButtonGroupViewData(
                buttons = StateFilter.entries.map { enumClass ->
                    when (enumClass) {
                        // This when has no else, so a new ProjectState entry needs its own button
                        // here before the code compiles. Every ProjectStatus below becomes a row,
                        // selected when it is in statusFilters.
                        StateFilter.ACTIVE -> ToggleButtonViewData(
                            display = context.locale.activeFilterText(),
                            identifier = enumClass.name
                        )

                        StateFilter.ARCHIVED -> ToggleButtonViewData(
                            display = context.locale.archivedFilterText(),
                            identifier = enumClass.name
                        )
                    }
                },
                selectedButtonIndex = StateFilter.entries.indexOf(result.stateFilter)
            ),
            status = ListSelectionViewData(
                title = context.locale.statusFilterTitle(),
                description = null,
                items = ProjectStatus.entries.map { enumClass ->
                    ListSelectionItemViewData(
                        itemKey = enumClass.name,
                        itemName = enumClass.toLabel(context.locale),
                        itemDescription = null,
                        selected = enumClass in result.statusFilters,
                        alwaysSelected = false,
                    )
                }
            ),
            clearButtonText = context.locale.clearText(),
            doneButtonText = context.locale.applyText(),
        )
    }

    private fun buildStatusSection(
        context: LocalizedState,
        result: ProjectListResult,
    ): EmptyViewData {
        // Unlike the filter button text, searching counts as a filter here; this choice sets the
        // title and hides the create button.
        val isFilterApplied = (result.isSearching || result.isStateFiltered || result.isStatusFiltered)
        // The state label goes into most templates below, so it is worked out even when no state
        // filter is set.
        val stateLabel = when (result.stateFilter) {
            StateFilter.ACTIVE -> context.locale.activeFilterText()
            StateFilter.ARCHIVED -> context.locale.archivedFilterText()
        }

        // selected statuses in declaration order
        val statusLabel = ProjectStatus.entries.filter { it in result.statusFilters }.joinToString(", ") {
            // Only branches that also require isStatusFiltered insert this joined text.
            formatRole(context, it)
        }

        // Branches are checked in order and the first match wins. For example, a state filter with
        // no statuses selected stops here and gets just the state label.
        val emptyText = if (isFilterApplied && result.statusFilters.isEmpty()) {
            StringFormatter.format(context.locale.emptyFilteredTemplate(), stateLabel)
        } else if (result.isSearching && result.isStatusFiltered) {
            // Values fill the template in this order: state label, search query, joined statuses.
            StringFormatter.format(
                context.locale.noSearchResultsWithStatusTemplate(),
                stateLabel,
                result.searchQuery,
                statusLabel,
            )
        } else if (result.isSearching) {
            StringFormatter.format(
                context.locale.noSearchResultsTemplate(),
                stateLabel,
                result.searchQuery,
            )
        } else if (result.isStatusFiltered) {
            StringFormatter.format(
                context.locale.noProjectsWithStatusTemplate(),
                stateLabel,
                statusLabel,
            )
        } else if (result.isStateFiltered) {
            StringFormatter.format(context.locale.emptyStateFilterTemplate(), stateLabel)
        } else if (result.canCreateAndEditProjects) {
            // Without any filter, the message depends on create permission, the same test that
            // shows the action button below.
            context.locale.emptyCanCreateMessage()
        } else {
            context.locale.emptyMessage()
        }

        // The create button needs both create permission and no filter, so a filtered empty list
        // never offers to create a project.
        return EmptyViewData(
            isSearching = result.isSearching,
            title = if (isFilterApplied) {
                context.locale.noResultsTitle()
            } else {
                context.locale.noProjectsTitle()
            },
            subtitle = emptyText,
            actionButtonText = context.locale.createProjectText().takeIf { result.canCreateAndEditProjects && !isFilterApplied },
        )
    }

    private fun formatRole(
        context: LocalizedState,
        it: ProjectStatus,
    ): String {
        // Returns the localized label of one status for the joined text above.
        return it.toLabel(context.locale)
    }
}
