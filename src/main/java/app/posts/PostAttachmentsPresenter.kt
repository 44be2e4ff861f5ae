/*
 * Assembles a TimesheetUserListResult for the team's users from four inputs: an optional parent
 * ProjectSession, the team info model, the permissions result and a searchable live list of
 * per-user timesheet models. A change in any input calls publishState. publishState waits until
 * the parent (if any), the team info and the permissions all have results before it emits. The
 * live list is only listened to between onResume and onPause, and each resume publishes at once.
 * Observers of this presenter are driven by changes of result.
 */
package app.posts

import app.analytics.AnalyticsTracker
import app.welvanex.TeamInfoModel
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import app.files.FileSyncRepository
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.list2.CollectionList
import app.list2.SearchableLiveList
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.roles.PermissionsManager
import app.roles.PermissionsResult
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.timesheet.state.TimesheetUserListResult
import app.timesheet.state.TimesheetUsersViewModel
import app.timesheet.state.TimesheetUserResult
import app.user.AppUser
import duration.sum
import timezone.sync.TeamTimeZoneSync

internal class PostAttachmentsPresenter(
        private val lifecycle: Lifecycle,
        private val aesCrypto: AesCrypto,
        private val fileStorage: FileSyncRepository,
        private val collectionStore: DataStore,
        private val phoneNumbers: PhoneNumberFacade,
        private val permissions: PermissionsManager,
        private val timeZone: TeamTimeZoneSync,
        private val analytics: AnalyticsTracker,
        private val savedState: SavedStateRegistry,
        private val isRestored: Boolean,
        private val parent: ProjectSession?,
        private val appUser: AppUser) : Observable, ResultSource {

    private val lifecycleListener = object : Observer {
        override fun onChanged() = this@PostAttachmentsPresenter.publishState()
    }

    /**
     * Attached to the team info model in init. Permission changes arrive through
     * onPermissionsChanged instead.
     */
    private val permissionListener = object : Observer {
        override fun onChanged() = this@PostAttachmentsPresenter.publishState()
    }

    private val dataSource = TeamInfoModel(
            lifecycle,
            aesCrypto,
            collectionStore,
            savedState,
            appUser.teamKey)

    /**
     * Unsubscribe action for the live list's state, held only while resumed.
     */
    private var pendingCallback: (() -> Unit)? = null

    private val lifecycleObserver = object : LifecycleObserver {
        override fun onCreate() {
        }

        override fun onResume() {
            // Subscribes afresh on each resume, and onPause releases it, so paired resume and
            // pause calls keep at most one subscription open.
            pendingCallback = photoLoader.state.observe {
                this@PostAttachmentsPresenter.publishState()
            }
            // Publishes right away, so a list state that changed while paused is reflected.
            this@PostAttachmentsPresenter.publishState()
        }

        override fun onPause() {
            pendingCallback?.invoke()
            pendingCallback = null
        }
    }

    /**
     * Lists the team's public user records with no limit and no batch size, and creates one
     * TimesheetUsersViewModel per user key.
     */
    private val photoLoader: SearchableLiveList = SearchableLiveList(
            lifecycle,
            CollectionList(
                    lifecycle,
                    collectionStore,
                    DatabasePath.UsersPublic(appUser.teamKey, aesCrypto),
                    limit = null),
            batchSize = null,
            modelCreator = { lifecycle, userKey ->
                createPhotoLoader(
                        lifecycle,
                        userKey)
                })

    override val result = ObservableValue<TimesheetUserListResult>(null)

    private var pendingRefresh = false

    init {
        lifecycle.addObserver(lifecycleObserver)
        parent?.observe(lifecycleListener)
        permissions.result.observe { onPermissionsChanged(this, it) }
        dataSource.observe(permissionListener)
    }

    private fun publishState() {
        // With a parent, nothing is published until the parent has its result. Without a parent
        // this check is skipped.
        if (parent != null && !parent.hasResult()) return
        if (!dataSource.hasResult()) return

        val perms = permissions.result.value ?: return
        val name = dataSource.name3
        val pagedListState = photoLoader.state.value
        // Null when the list has no state yet, which also leaves timesheetTotal null.
        val timesheets = pagedListState
                ?.items
                ?.map {
                    (it as TimesheetUserResult).totalTime
                }
        val timesheetTotal = if (timesheets != null)
            timesheets.sum()
        else null
        result.setValue(TimesheetUserListResult(
                true,
                name,
                if (perms.manageTimesheets) timesheetTotal
                else null,
                pagedListState != null && !pagedListState.isLoadingItems,
                perms.manageTimesheets,
                parent?.users?.keys
                        .orEmpty(),
                pendingRefresh,
                pagedListState?.items.orEmpty() as List<TimesheetUserResult>))
    }

    override fun observe(observer: Observer) =
            result.observe { notifyObserver(observer, it) }

    override fun hasResult() =
            result.value != null

    /**
     * Each user's model gets its own TeamResourceManager and the parent's project key, or null
     * when there is no parent.
     */
    private fun createPhotoLoader(
            lifecycle: Lifecycle,
            userKey: String) = TimesheetUsersViewModel(
            lifecycle,
            aesCrypto,
            timeZone,
            analytics,
            collectionStore,
            phoneNumbers,
            TeamResourceManager(
                    lifecycle,
                    collectionStore,
                    fileStorage,
                    savedState,
                    appUser.teamKey),
            savedState,
            false,
            isRestored,
            this.appUser,
            userKey,
            parent?.projectKey)

    companion object {
        // Ignores the result and only signals a change.
        private fun notifyObserver(observer: Observer, result: TimesheetUserListResult?) {
            observer.onChanged()
        }

        // Republishes on any permissions change, including a null result, which publishState then
        // drops.
        private fun onPermissionsChanged(
                presenter: PostAttachmentsPresenter,
                permissionsResult: PermissionsResult?) {
            presenter.publishState()
        }
    }


}
