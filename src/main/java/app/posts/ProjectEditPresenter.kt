/*
 * Backs a project edit screen. Setters pass field edits to a ProjectSession, and save, archive,
 * unarchive and delete wrap the session's suspend calls: each sets editingState before the call,
 * clears it afterwards and logs analytics on success. Each time the session notifies, the
 * presenter republishes state, points a CollectionDocWatcher at the selected client's document and
 * rechecks whether the screen must navigate back. publishState builds a ProjectEditResult only
 * after permissions, the session result and the client watcher are all ready. Observers hear about
 * changes through result.
 */
package app.posts

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.client2.ClientData
import com.allator.probuild.library.common.data.database.teams.clients.AddressLocationData
import app.collection.holders.CollectionDocWatcher
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.actions.ProjectEditCallbacks
import app.common.DateUtils
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.user.AppUser

class ProjectEditPresenter(
    lifecycle: Lifecycle,
    private val collectionStore: DataStore,
    private val analytics: AnalyticsTracker,
    private val permissions: PermissionsManager,
    savedState: SavedStateRegistry,
    private val appUser: AppUser,
    projectKey: String?,
    private val eventsObserverStore: ObserverSet<ProjectEditCallbacks>
) : Observable,
    ResultSource {
    /**
     * A null editingState means idle. The four operations set SAVING, DELETING, ARCHIVING or
     * UNARCHIVING before awaiting the session and null after it. The two CONFIRMING states are set
     * by the request methods and cleared by clearEditingState or resetState.
     */
    enum class EditingState {
        SAVING,
        DELETING,
        ARCHIVING,
        UNARCHIVING,
        CONFIRMING_DELETE,
        CONFIRMING_ARCHIVE
    }

    enum class SaveOutcome {
        SAVED_NEW,
        SAVED_EXISTING,
        SAVE_FAILED
    }

    /**
     * Registered on the session in init. Every session change therefore republishes state,
     * re-targets the client query from the current clientKey and recomputes needsRefresh.
     */
    private val lifecycleObserver = object : Observer {
        override fun onChanged() {
            publishState()
            pushCollectionQuery()
            updateCanSave()
        }
    }

    private val collectionChangeListener = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(source: CollectionDoc?) {
            collectionItem = source

            // Runs only when the fetched document's key equals the key last given to setClientKey;
            // clearing pendingClientKey afterwards means one fetch per setClientKey can seed the
            // location.
            if (source != null && pendingClientKey == source.key) {
                // The location is seeded only when the address is null or blank and both
                // coordinates are null, so a location already entered is never overwritten. A
                // client whose data is not ClientData, or has no location, leaves the location
                // null.
                if (
                    projectEditor.location?.address.isNullOrBlank() &&
                    projectEditor.location?.lat == null &&
                    projectEditor.location?.lng == null
                ) {
                    projectEditor.location = (source.data as? ClientData)?.location?.let {
                        AddressLocationData(it.address, it.lat, it.lng)
                    }
                }
                pendingClientKey = null
            }
        }
    }

    // Session does most of our work; this part is syncing our inputs and outputs.
    private val projectEditor: ProjectSession =
        ProjectSession(
            lifecycle,
            collectionStore,
            savedState,
            appUser,
            projectKey
        )
    /**
     * Starts as null, so hasResult stays false until publishState first gets past its gate.
     */
    private val resultState = ObservableValue<ProjectEditResult>(null)
    private val collectionSource =
        CollectionDocWatcher(lifecycle, collectionStore, null).also {
            it.setObserver(collectionChangeListener)
        }

    /**
     * Each of these setters calls publishState, so the new value reaches observers at once,
     * provided permissions are already known.
     */
    private var editingState: EditingState? = null
        set(value) {
            field = value
            publishState()
        }
    private var requiredError: Boolean = false
        set(value) {
            field = value
            publishState()
        }
    private var collectionItem: CollectionDoc? = null
        set(value) {
            field = value
            publishState()
        }
    private var pendingClientKey: String? = null

    /**
     * Callbacks run only on a false-to-true change. Assigning true again does not navigate a
     * second time, and a change back to false notifies no one.
     */
    private var needsRefresh: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                if (value) {
                    eventsObserverStore.forEachCallback {
                        it.onNavigateBack()
                    }
                }
            }
        }

    init {
        projectEditor.observe(lifecycleObserver)
        // The role feeds both the publish gate and isEditable, so each permission change
        // republishes.
        permissions.result.observe {
            publishState()
        }
    }

    override val result: ObservableValue<ProjectEditResult>
        get() = resultState

    /**
     * A null or empty name sets requiredError and returns SAVE_FAILED without touching the
     * session. Otherwise new projects get createdBy and createdAt stamped, every save stamps
     * lastModifiedAt, and then the session saves.
     */
    suspend fun save(): SaveOutcome {
        if (projectEditor.name.isNullOrEmpty()) {
            requiredError = true
            publishState()
            editingState = null
            return SaveOutcome.SAVE_FAILED
        }
        editingState = EditingState.SAVING

        if (projectEditor.isNewProject) {
            projectEditor.createdBy = appUser.userKey
            projectEditor.createdAt = DateUtils.nowIso()
        }
        projectEditor.lastModifiedAt = DateUtils.nowIso()

        val savedOrLoggedOut = projectEditor.saveIfNeeded()
        editingState = null
        return when {
            !savedOrLoggedOut -> SaveOutcome.SAVE_FAILED
            // isNewProject is read again after the save. Whether SAVED_NEW or SAVED_EXISTING is
            // returned depends on what the session reports at that point.
            projectEditor.isNewProject -> {
                analytics.trackEvent(AnalyticsEvent.PROJECT_CREATED)
                SaveOutcome.SAVED_NEW
            }
            else -> SaveOutcome.SAVED_EXISTING
        }
    }

    suspend fun unarchive(): Boolean {
        editingState = EditingState.UNARCHIVING
        val unarchivedOrLoggedOut = projectEditor.unarchive()
        editingState = null
        if (unarchivedOrLoggedOut) {
            analytics.trackEvent(AnalyticsEvent.PROJECT_EDIT_UNARCHIVED)
        }
        return unarchivedOrLoggedOut
    }

    /**
     * Wraps result so that the given Observer is called on each change of the published value.
     */
    override fun observe(observer: Observer) = result.observe { observer.onChanged() }

    fun clearEditingState() {
        editingState = null
    }

    suspend fun archive(): Boolean {
        editingState = EditingState.ARCHIVING
        val archivedOrLoggedOut = projectEditor.archive()
        editingState = null
        if (archivedOrLoggedOut) {
            analytics.trackEvent(AnalyticsEvent.PROJECT_EDIT_ARCHIVED)
        }
        return archivedOrLoggedOut
    }

    fun requestArchiveConfirmation() {
        editingState = EditingState.CONFIRMING_ARCHIVE
    }

    fun setClientKey(clientKey: String?) {
        // Set before the session's clientKey, so a fetch started by that change already finds the
        // matching key in the fetch listener.
        pendingClientKey = clientKey
        projectEditor.clientKey = clientKey
    }

    fun setDescription(description: String) {
        projectEditor.description = description
    }

    fun setLocation(location: AddressLocationData?) {
        projectEditor.location = location
    }

    fun setName(name: String) {
        projectEditor.name = name
    }

    override fun hasResult(): Boolean {
        return result.value != null
    }

    fun setStatus(status: ProjectStatus) {
        projectEditor.status = status
    }

    fun resetState() {
        editingState = null
    }

    /**
     * Deletes the project.
     *
     * @return `true` if the project was deleted
     */
    suspend fun delete(): Boolean {
        editingState = EditingState.DELETING
        val deletedOrLoggedOut = projectEditor.delete()
        editingState = null
        if (deletedOrLoggedOut) {
            analytics.trackEvent(AnalyticsEvent.PROJECT_DELETED)
        }
        return deletedOrLoggedOut
    }

    fun requestDeleteConfirmation() {
        editingState = EditingState.CONFIRMING_DELETE
    }

    val projectId: String
        get() = projectEditor.projectKey

    /**
     * A null clientKey passes a null query. Otherwise the path addresses the client under the
     * current user's team.
     */
    private fun pushCollectionQuery() {
        collectionSource.setQuery(
            projectEditor.clientKey?.let {
                DbPath.Client(appUser.teamKey, it)
            })
    }

    /**
     * Example: if the user's role loses access, hasAccess returns false and needsRefresh turns
     * true, which navigates back. It also turns true once the session has loaded and reports the
     * project deleted or empty.
     */
    private fun updateCanSave() {
        // hasAccess must return exactly false to count here; a null answer falls through to the
        // saveable and pending-changes check.
        needsRefresh =
            projectEditor.hasAccess(appUser.userKey, permissions.result.value?.role) == false ||
                (projectEditor.hasResult() && projectEditor.isDeletedOrEmpty())
    }

    private fun publishState() {
        // Nothing is published while the permissions result is still null.
        val appRole = permissions.result.value ?: return
        // Only publish state once we know all our accessors are available.
        if (projectEditor.hasResult() && collectionSource.isSettled) {
            // isEditable comes from the role's createAndEditProjects. clientName is null until a
            // client document is fetched whose data is ClientData.
            resultState.setValue(
                ProjectEditResult(
                    isNewProject = projectEditor.isNewProject,
                    isModified = projectEditor.hasUnsavedChanges(),
                    isArchived = projectEditor.archivedAt != null,
                    requiredError = requiredError,
                    name = projectEditor.name,
                    description = projectEditor.description,
                    status = projectEditor.status,
                    location = projectEditor.location,
                    clientName = (collectionItem?.data as? ClientData)?.name,
                    clientKey = projectEditor.clientKey,
                    isEditable = appRole.createAndEditProjects,
                    editingState = editingState
                ))
        }
    }
}
