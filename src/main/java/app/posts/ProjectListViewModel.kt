/*
 * Builds one ProjectListResult from a project pager, a client loader, permissions and the current
 * filter, and offers actions that change the filter or archive a project. Every source change and
 * every filter setter funnels into refresh, which reads the latest value of each source and
 * rebuilds the whole result. The ProjectFilter instance is shared: the pager reads it and the
 * setters here mutate it, so each setter updates it before calling refresh. Nothing is published
 * until both permissions and pager state hold a value.
 */
package app.posts

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import app.list2.CollectionList
import app.list2.SearchableLiveList
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import com.allator.probuild.library.common.data.database.teams.projects.ProjectData
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.phonechange.UserListViewModel
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.timesheet.state.UserListModel
import app.ui.filter.ProjectFilter
import app.user.AppUser
import kotlin.properties.Delegates

class ProjectListViewModel(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    aesCrypto: AesCrypto,
    phoneNumbers: PhoneNumberFacade,
    teamResourcesFileStorage: TeamResourceManager,
    private val analytics: AnalyticsTracker,
    private val permissions: PermissionsManager,
    locale: LocaleSyncer,
    appUser: AppUser,
) : ResultSource,Observable {
    /**
     * These two are built once here and handed to every item view model the pager creates, so all
     * rows share them.
     */
    private val projectPager = UserListViewModel(lifecycle,aesCrypto,collectionStore,phoneNumbers,teamResourcesFileStorage,analytics,permissions,locale,savedState,appUser,false,false)
    private val projectArchiver = UserListModel(lifecycle,collectionStore,appUser,projectPager)

    private val filterState = ProjectFilter(appUser)
    /**
     * Clients load with no limit. The project list passes ProjectData::lastModifiedAt to its
     * loader and is capped at 100, and the pager shows it 20 at a time through filterState.
     */
    private val collectionLoader = CollectionList(lifecycle,collectionStore, DatabasePath.Clients(appUser.teamKey), limit = null)
    private val projectListLoader = CollectionList(lifecycle,collectionStore, DatabasePath.ProjectList(appUser.teamKey), ProjectData::lastModifiedAt, limit = 100)
    /**
     * The factory builds one ProjectListItemViewModel per project key, using the lifecycle the
     * pager supplies.
     */
    private val pager = SearchableLiveList(lifecycle, projectListLoader, 20, filterState) { lifecycle, projectKey ->
        ProjectListItemViewModel(
            lifecycle = lifecycle,
            collectionStore = collectionStore,
            analytics = analytics,
            projectPager = projectPager,
            userPager = projectArchiver,
            permissions = permissions,
            savedState = savedState,
            appUser = appUser,
            projectKey = projectKey
        )
    }

    /**
     * Every assignment, including one back to null, reruns refresh, so pendingArchiveProjectName
     * follows this key.
     */
    var pendingArchiveProjectKey by Delegates.observable<String?>(
        null,
        {  _, _, _ ->
            refresh()
        }
    )

    /**
     * Stays null until refresh first succeeds, which is what hasResult reports.
     */
    override val result = ObservableValue<ProjectListResult>(null)

    init {
        permissions.result.observe {
            filterState.permissions = it
            refresh()
        }
        // Client results go into the filter first. A non-null client state is also what ends the
        // search wait in refresh.
        collectionLoader.state.observe {
            filterState.clients = it
            refresh()
        }
        permissions.result.observe {
            refresh()
        }
        pager.state.observe {
            refresh()
        }
    }

    override fun observe(observer: Observer) = result.observe { observer.onChanged() }

    override fun hasResult() = result.value != null

    /**
     * Returns false when the key is null, the pager has no model for it, or the model's
     * loadSuspending reports false. The analytics event is sent only on success.
     */
    suspend fun archiveProject(projectKey: String?): Boolean {
        val model = pager.getModelValue(projectKey ?: return false) as ProjectListItemViewModel?
            ?: return false
        if (model.loadSuspending()) {
            analytics.trackEvent(AnalyticsEvent.PROJECT_LIST_ARCHIVED)
            return true
        }
        return false
    }

    /**
     * Same checks as archiveProject, but uses refreshSuspending and sends the unarchive event.
     */
    suspend fun unarchiveProject(projectKey: String?): Boolean {
        val model = pager.getModelValue(projectKey ?: return false) as ProjectListItemViewModel?
            ?: return false
        if (model.refreshSuspending()) {
            analytics.trackEvent(AnalyticsEvent.PROJECT_LIST_UNARCHIVED)
            return true
        }
        return false
    }

    fun setQuery(query:String?) {
        filterState.searchQuery = query
        refresh()
    }

    fun setStatus(state:ProjectState) {
        filterState.state = state
        refresh()
    }

    /**
     * Restores active projects with no status filters; an empty status set counts as unfiltered in
     * refresh.
     */
    fun resetFilters() {
        filterState.state = ProjectState.ACTIVE
        filterState.statuses = setOf()
        refresh()
    }

    /**
     * Removes the status if it is present, otherwise adds it, so two calls with the same status
     * cancel out.
     */
    fun toggleStatusFilter(status: ProjectStatus) {
        if (filterState.statuses.contains(status)) {
            filterState.statuses = filterState.statuses.minus(status)
        } else {
            filterState.statuses = filterState.statuses.plus(status)
        }
        refresh()
    }

    fun reloadPages() {
        pager.loadMoreIfNeeded()
    }

    /**
     * Returns without publishing while permissions or pager state is missing, or while pager items
     * are null and no search is waiting. In those cases result keeps its previous value.
     */
    private fun refresh() {
        val hasPermissions = permissions.result.value ?: return
        val pagerResult = pager.state.value ?: return
        val clientResult = this.collectionLoader.state.value
        val isServerSearching = !filterState.searchQuery.isNullOrEmpty()
        // A search shows an empty, loading list until the clients are loaded
        val isWaitingForClients = isServerSearching && clientResult == null
        @Suppress("UNCHECKED_CAST")
        val items = if (isWaitingForClients) listOf() else (pagerResult.items ?: return) as List<ProjectListItemResult>
        // The pending key yields a name only if that project is among the items shown now;
        // otherwise the name is null.
        val isArchivedProject = pendingArchiveProjectKey.let { targetProjectKey ->
            if (targetProjectKey != null) {
                items?.find { it.projectKey == targetProjectKey }
            } else {
                null
            }
        }
        // Example: query "abc" with clients still null gives an empty list with isLoadingItems
        // true. With every ProjectStatus selected, or none, isStatusFiltered is false; selecting a
        // strict subset makes it true.
        result.setValue(items.let { items ->
            ProjectListResult(
                canCreateAndEditProjects = hasPermissions.createAndEditProjects,
                items = items,
                statusFilters = filterState.statuses,
                stateFilter = filterState.state,
                searchQuery = filterState.searchQuery ?: "",
                isSearching = isServerSearching,
                isStateFiltered = filterState.state != ProjectState.ACTIVE,
                isStatusFiltered = filterState.statuses != ProjectStatus.values().toSet() && filterState.statuses.isNotEmpty(),
                isLoadingItems = pagerResult.isLoadingItems || isWaitingForClients,
                hasMoreItems = pagerResult.hasMoreItems,
                pendingArchiveProjectName = isArchivedProject?.projectName
            )
        })
    }
}
