/*
 * Builds one TimesheetUserResult for a single team member from three inputs: the member's
 * timesheet list, the member's user view model and the team time zone. A change in any input calls
 * publishState. It waits until all three inputs are present and the list has finished loading,
 * then sums the timesheet times and works out whether the member is clocked in. The list and user
 * subscriptions last only from onStart to onStop, while the time zone is observed through the
 * lifecycle that is passed in.
 */
package app.timesheet.state

import app.analytics.AnalyticsTracker
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.list2.CollectionList
import app.list2.SearchableLiveList
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observable.ValueObserver
import app.observe.Observable
import app.observe.Observer
import app.phonechange.TeamUserViewModel
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import duration.Duration
import app.user.AppUser
import timesheet.TimesheetData
import timezone.sync.TeamTimeZoneSync
import timezone.sync.TimeZoneData

class TimesheetUsersViewModel(
    lifecycle: Lifecycle,
    aesCrypto: AesCrypto,
    timeZone: TeamTimeZoneSync,
    analytics: AnalyticsTracker,
    collectionStore: DataStore,
    phoneNumbers: PhoneNumberFacade,
    teamResourcesFileStorage: TeamResourceManager,
    savedState: SavedStateRegistry,
    userListed: Boolean,
    hasTeamResources: Boolean,
    private val appUser: AppUser,
    private val userKey: String,
    private val projectKey: String?
) : Observable, ResultSource {

    /**
     * Last team time zone seen; publishing waits until it is non-null.
     */
    var teamTimeZone: String? = null
        private set

    /**
     * Cleanups for the list and user subscriptions made in onStart; onStop runs and clears both.
     */
    private var stopCleanup: (() -> Unit)? = null
    private var pauseCleanup: (() -> Unit)? = null
    private val refreshObserver = object : Observer {
        override fun onChanged() {
            publishState()
        }
    }

    val userSource = TeamUserViewModel(lifecycle, analytics, collectionStore, phoneNumbers, aesCrypto, savedState, teamResourcesFileStorage, hasTeamResources, appUser, userKey)

    /**
     * Starts empty and stays null until publishState has every input, so hasResult is false until
     * then.
     */
    override val result = ObservableValue<TimesheetUserResult>(null)

    private val loader: SearchableLiveList = run {
        // When projectKey is set, the list gets the TimesheetData::projectKey property and that
        // key; otherwise both arguments are null.
        val listRef = CollectionList(
            lifecycle,
            collectionStore,
            DatabasePath.UserTimesheets(appUser.teamKey, userKey),
            if (projectKey != null) TimesheetData::projectKey else null,
            projectKey,
            null,
            false
        )
        SearchableLiveList(lifecycle, listRef, null, null) { lifecycle2, timesheetKey -> TimesheetListModel(collectionStore, savedState, lifecycle2, userListed, appUser, userKey, timesheetKey) }
    }

    init {
        lifecycle.addObserver(object : LifecycleObserver {
            override fun onDestroy() {}

            // Clearing after invoking keeps a second onStop from running the same cleanup twice.
            override fun onStop() {
                pauseCleanup?.invoke()
                pauseCleanup = null
                stopCleanup?.invoke()
                stopCleanup = null
            }

            override fun onStart() {
                val store = loader.state
                pauseCleanup = store.observe { publishState() }
                stopCleanup = userSource.observe(refreshObserver)
                // Publishes at once from the current values rather than waiting for the next
                // change.
                publishState()
            }
        })

        timeZone.observeTimeZoneData(lifecycle, object : ValueObserver<TimeZoneData> {
            override fun onChanged(value: TimeZoneData) {
                val timeZoneData = value
                // Republishes only when the zone really changes, not on every delivery.
                if (teamTimeZone != timeZoneData.teamTimeZone) {
                    teamTimeZone = timeZoneData.teamTimeZone
                    publishState()
                }
            }
        })
    }

    /**
     * The list's items cast to timesheet rows; empty while the list has no state.
     */
    val users: List<TimesheetListItemResult>
        get() = loader.state.value?.items as List<TimesheetListItemResult>? ?: emptyList()

    private fun findMatchingUser(): TimesheetListItemResult? {
        val userResult = userSource.result.value ?: return null
        val activeTimesheetKey = userResult.timesheets?.activeTimesheetKey
        // Yields the listed timesheet whose key equals the user's active timesheet key, or null.
        return users.firstOrNull { it.timesheet.timesheetKey == activeTimesheetKey }
    }

    private fun publishState() {
        val userResult = userSource.result.value ?: return
        val timeZone = teamTimeZone ?: return
        val listResult = loader.state.value
        // Nothing is published while the list is missing or still loading items.
        if (listResult == null || listResult.isLoadingItems) {
            return
        }
        val resultUserKey = userResult.userKey
        val items = listResult.items as List<TimesheetListItemResult>?
        var totalTime = Duration(0L)
        // Null totals count as zero, so times 5, null and 7 sum to 12.
        for (item in (items ?: emptyList<TimesheetListItemResult>())) {
            totalTime = totalTime.plus(item.timesheet.totalTime ?: Duration(0L))
        }
        val users = this.users
        // Without a project, any listed active timesheet means clocked in; with a project, the
        // active timesheet must also carry that projectKey.
        val clockedIn = if (projectKey == null && findMatchingUser() != null) {
            true
        } else {
            projectKey != null && findMatchingUser()?.timesheet?.projectKey == projectKey
        }

        // Compares the key held by the user view model with the signed-in user's key.
        val isMe = userSource.userKey == appUser.userKey

        result.setValue(TimesheetUserResult(resultUserKey, isMe, userResult, totalTime, timeZone, users, clockedIn))
    }

    /**
     * Observers get a bare change signal and the cleanup returned by result.observe.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe { observer.onChanged() }
    }

    override fun hasResult(): Boolean
        = result.value != null
}
