package app.posts

import app.analytics.AnalyticsTracker
import app.client2.ClientData
import app.common.Threshold
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DatabasePath
import app.data.DbPath
import app.data.Subscriber
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.list2.CollectionList
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observer
import app.phonechange.UserListViewModel
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.timesheet.state.UserListModel
import app.user.AppUser

/**
 * One row of the project list: the project's session, its client's name, its newest posts and the
 * team's current timesheets, published as a [ProjectListItemResult]. Archiving and unarchiving go
 * through the project's session.
 */
class ProjectListItemViewModel(
    private val lifecycle: Lifecycle,
    private val collectionStore: DataStore,
    private val analytics: AnalyticsTracker,
    private val projectPager: UserListViewModel,
    private val userPager: UserListModel,
    private val permissions: PermissionsManager,
    savedState: SavedStateRegistry,
    private val appUser: AppUser,
    private val projectKey: String,
) : ResultSource {
    override val result = ObservableValue<ProjectListItemResult>(null)

    private val session = ProjectSession(lifecycle, collectionStore, savedState, appUser, projectKey)

    /**
     * The newest posts, at most one more than the unread cap, so a capped count shows as "n+".
     */
    private val posts = CollectionList(
        lifecycle,
        collectionStore,
        DatabasePath.PostList(appUser.teamKey, projectKey),
        limit = UNREAD_LIMIT + 1,
    )

    private var clientKey: String? = null
    private var clientName: String? = null
    private var stopClient: (() -> Unit)? = null

    private val observer = object : Observer {
        override fun onChanged() {
            publish()
        }
    }

    init {
        // The row's model lives as long as its lifecycle; its observations of the shared list
        // models end with it.
        val stops = listOf(
            session.observe(observer),
            userPager.observe(observer),
            permissions.result.observe { publish() },
            projectPager.result.observe { publish() },
            posts.state.observe { publish() },
        )
        lifecycle.addObserver(object : LifecycleObserver {
            override fun onDestroy() {
                stops.forEach { it() }
                stopClient?.invoke()
                stopClient = null
            }
        })
    }

    /**
     * Follows the client the project points at; a changed key drops the old client's name.
     */
    private fun observeClient(key: String?) {
        if (key == clientKey) return
        stopClient?.invoke()
        stopClient = null
        clientKey = key
        clientName = null
        if (key != null) {
            stopClient = collectionStore.observeDocument(
                lifecycle,
                DbPath.Client(appUser.teamKey, key),
                object : Subscriber {
                    override fun onAttach(doc: CollectionDoc) {
                        clientName = (doc.data as ClientData?)?.name
                        publish()
                    }
                }
            )
        }
    }

    private fun unreadPostCount(): Threshold {
        val lastRead = session.lastReadPostKey
        val count = posts.state.value?.items?.count { lastRead == null || it.key > lastRead } ?: 0
        return Threshold.create(count, UNREAD_LIMIT)
    }

    private fun publish() {
        // Nothing is published before the project itself has loaded.
        if (!session.hasResult()) return
        observeClient(session.clientKey)
        val role = permissions.result.value?.role
        result.setValue(
            ProjectListItemResult(
                projectKey = projectKey,
                projectName = session.name ?: "",
                projectDescription = session.description,
                lastModifiedAt = session.lastModifiedAt,
                clientName = clientName,
                clockedInUserCount = userPager.items.count {
                    val timesheet = it.result.value
                    timesheet != null && timesheet.projectKey == projectKey && timesheet.clockedOutAt == null
                },
                memberCount = session.findUserKeysWithAccess(projectPager).size,
                status = session.status,
                unreadPostCount = unreadPostCount(),
                canEditProject = permissions.result.value?.createAndEditProjects == true &&
                    session.hasAccess(appUser.userKey, role) == true,
                isArchived = session.archivedAt != null,
            )
        )
    }

    /**
     * Archives the project. Returns whether the change was saved.
     */
    suspend fun loadSuspending(): Boolean = session.archive()

    /**
     * Takes the project out of the archive. Returns whether the change was saved.
     */
    suspend fun refreshSuspending(): Boolean = session.unarchive()

    private companion object {
        const val UNREAD_LIMIT = 99
    }
}
