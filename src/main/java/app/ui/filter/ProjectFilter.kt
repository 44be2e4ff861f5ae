/*
 * Filters project entries by deletion, archive state, membership or admin role, status, and a text
 * search that also covers client names. Each setting is an observable property whose change
 * notifies the registered callbacks so the list re-filters. Changing the search query or the
 * client list first rebuilds the cached client keys, so matching sees keys for the current query.
 * Until permissions is set, no project matches.
 */
package app.ui.filter

import app.client2.ClientData
import app.list2.CollectionListResult
import app.list2.ItemFilter
import com.allator.probuild.library.common.data.database.teams.projects.ProjectData
import app.observable.ObserverSet
import app.posts.ProjectState
import app.posts.ProjectStatus
import app.roles.PermissionsResult
import app.roles.Role
import app.user.AppUser
import kotlin.properties.Delegates

class ProjectFilter(
  private val appUser: AppUser,
) : ItemFilter<Any?> {
  private var observers = ObserverSet<() -> Unit>()

  override fun addObserver(
    observer: () -> Unit,
  ): () -> Unit = observers.addCallback(observer)

  private var filteredIds: List<String> = emptyList()

  var permissions: PermissionsResult? by Delegates.observable<PermissionsResult?>(null) { _, _, _ ->
    observers.forEachCallback { it() }
  }

  var statuses: Set<ProjectStatus> by Delegates.observable<Set<ProjectStatus>>(setOf()) { _, _, _ ->
    observers.forEachCallback { it() }
  }

  var state: ProjectState by Delegates.observable(ProjectState.ACTIVE) { _, _, _ ->
    observers.forEachCallback { it() }
  }

  /**
   * The keys are rebuilt before notifying, because observers that re-run matchesItem read
   * filteredIds.
   */
  var searchQuery: String? by Delegates.observable<String?>(null) { _, _, _ ->
    updateFilteredIds()
    observers.forEachCallback { it() }
  }

  internal var clients: CollectionListResult? by Delegates.observable<CollectionListResult?>(null) { _, _, _ ->
    updateFilteredIds()
    observers.forEachCallback { it() }
  }

  /**
   * Both an empty status set and one holding every status mean no status restriction, so neither
   * counts as changed.
   */
  override fun isChanged(): Boolean {
    return ((statuses != ProjectStatus.values().toSet()) && statuses.isNotEmpty()) ||
        !searchQuery.isNullOrBlank() ||
        state != ProjectState.ACTIVE
  }

  override fun matches(item: Any?): Boolean {
    return matchesItem(item as ProjectData)
  }

  fun matchesItem(
    itemData: ProjectData,
  ): Boolean {
    // Without a loaded role the admin check below cannot run, so every item is rejected.
    val permissions = permissions ?:
        return false
    return run permissionsCheck@ {
      // A blank query is treated as no search at all. A project with null or empty users never
      // matches, even for an admin.
      val searchQuery = searchQuery.takeIf { !it.isNullOrBlank() }
      (
          itemData.users?.isNotEmpty() == true &&
              (itemData.deletedAt == null) &&
              ((itemData.archivedAt == null && state == ProjectState.ACTIVE) ||
                  (itemData.archivedAt != null && state == ProjectState.ARCHIVED)) &&
              ((permissions.role == Role.ADMIN || itemData.users?.contains(appUser.userKey) == true)
                  ) &&
              (statuses.isEmpty() ||
                  statuses.contains(itemData.status)) &&
              (searchQuery == null ||
                  itemData.name?.contains(searchQuery, true) == true ||
                  itemData.description?.contains(searchQuery, true) == true ||
                  itemData.location?.address?.contains(searchQuery, true) == true ||
                  filteredIds.contains(itemData.clientKey)
                  ))
    }
  }

  // Keys of the clients whose name matches the current search query
  private fun updateFilteredIds() {
    // A blank query or a missing client list yields no keys. Otherwise the keys of entries whose
    // ClientData name contains the query, ignoring case, are kept: query "north" keeps a client
    // named "North Yard".
    filteredIds = (if (searchQuery.isNullOrBlank()) null else clients)
        ?.items
        ?.filter {
          (it.value as ClientData?)
              ?.name
              ?.contains(searchQuery ?: "", true)
              ?: false
        }
        ?.map { it.key }
        ?: listOf()
  }
}
