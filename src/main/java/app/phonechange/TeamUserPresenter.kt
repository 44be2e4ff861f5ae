/*
 * Builds the profile preview for one team member, identified by userKey, and publishes it again
 * whenever its inputs change. It creates its own user, location, team info and chat models for
 * that key. Four observers send every change from those models and from the permissions manager
 * into refreshPermissions. That method publishes a UserProfilePreview only once permissions, the
 * user and the current pay period are all available. Changes to the user also pass through
 * updateEditState.
 */
package app.phonechange

import app.welvanex.TeamInfoModel
import app.chat2.ChatCreationController
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.invite.presenter.Loader
import app.analytics.AnalyticsTracker
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.roles.PermissionsManager
import app.roles.Role as Role2
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.timesheet.state.LocationListModel
import app.user.AppUser

internal class TeamUserPresenter(
    lifecycle: Lifecycle,
    analytics: AnalyticsTracker,
    collectionStore: DataStore,
    phoneNumbers: PhoneNumberFacade,
    aesCrypto: AesCrypto,
    teamResourcesFileStorage: TeamResourceManager,
    locale: LocaleSyncer,
    private val eventObservers: ObserverSet<Any?>,
    private val permissions: PermissionsManager,
    savedState: SavedStateRegistry,
    appUser: AppUser,
    userKey: String,
) : Observable, ResultSource {

    override val result = ObservableValue<UserProfilePreview>(null)

    private val teamUser = TeamUserViewModel(
        lifecycle = lifecycle,
        analytics = analytics,
        collectionStore = collectionStore,
        phoneNumbers = phoneNumbers,
        aesCrypto = aesCrypto,
        savedState = savedState,
        teamResourcesFileStorage = teamResourcesFileStorage,
        hasTeamResources = true,
        appUser = appUser,
        userKey = userKey,
    )
    /**
     * Location data for the same member supplies the last coordinate, which the preview allows to
     * be null.
     */
    private val locationList =
        LocationListModel(lifecycle, collectionStore, aesCrypto, appUser, userKey)
    private val teamInfo = TeamInfoModel(lifecycle, aesCrypto, collectionStore, savedState, appUser.teamKey)
    /**
     * Chat controller for a set holding only this member's key; loadChatMetadata uses it to get or
     * create that chat.
     */
    private val chatCreation = ChatCreationController(
        lifecycle,
        aesCrypto,
        phoneNumbers,
        teamResourcesFileStorage,
        analytics,
        locale,
        collectionStore,
        permissions,
        savedState,
        appUser,
        setOf(userKey)
    )

    /**
     * Starts as null, so the first non-null value counts as a change; a first null value does not.
     */
    private var lastCanEdit: Boolean? = null

    /////////////////////////////////////////////////////////////////////////
    // Observers.
    /////////////////////////////////////////////////////////////////////////

    private val teamUserObserver: Observer = object : Observer {
        override fun onChanged() {
            refreshPermissions()
            // Passes the member's isDeletedOnServer flag, or null while no user result exists.
            updateEditState(teamUser.result.value?.state?.isDeletedOnServer)
        }
    }
    private val permissionsObserver: Observer = object : Observer {
        override fun onChanged() {
            refreshPermissions()
        }
    }
    private val teamInfoObserver: Observer = object : Observer {
        override fun onChanged() {
            refreshPermissions()
        }
    }
    private val locationObserver: Observer = object : Observer {
        override fun onChanged() {
            refreshPermissions()
        }
    }

    init {
        teamUser.observe(teamUserObserver)
        permissions.observe(permissionsObserver)
        teamInfo.observe(teamInfoObserver)
        locationList.observe(locationObserver)
    }

    suspend fun loadChatMetadata() =
        chatCreation.getOrCreateChat()

    override fun observe(observer: Observer) =
        result.observe { observer.onChanged() }

    override fun hasResult() =
        result.value != null

    /////////////////////////////////////////////////////////////////////////
    // Private API.
    /////////////////////////////////////////////////////////////////////////

    private fun currentCoordinate() =
        locationList.getLastCoordinate()

    /**
     * Pay period comes from team info; a null here stops refreshPermissions from publishing.
     */
    private fun currentPeriod() =
        teamInfo.createPayInfo()

    // Reacts only to changes; cancels the event callbacks once the flag turns true.
    private fun updateEditState(canEdit: Boolean?) {
        if (lastCanEdit != canEdit) {
            lastCanEdit = canEdit
            if (canEdit == true) {
                eventObservers.forEachCallback { (it as Loader).cancel()}
            }
        }
    }

    private fun refreshPermissions() {
        // Permissions must have a result before anything else is read; any missing input keeps the
        // previous preview unchanged.
        if (!permissions.hasResult()) return
        val user = teamUser.result.value ?: return
        val period = currentPeriod() ?: return
        // From here on, permissions is the manager's current value, not the manager itself.
        val permissions = permissions.result.value ?: return

        // Own profile or ADMIN can edit. Timesheets need the own profile, or manageTimesheets plus
        // a member who has logged in. Location needs teamMap and a login even on the own profile.
        // Only ADMIN can resend invites. For example, a non-admin with manageTimesheets who views
        // another member who has never logged in gets every flag false.
        result.setValue(UserProfilePreview(
            user = user,
            currentPeriod = period,
            currentLocation = currentCoordinate(),
            canEdit = user.details.isMe || permissions.role == Role2.ADMIN,
            canViewTimesheets = user.details.isMe ||
                (permissions.manageTimesheets && user.state.hasLoggedIn),
            canViewLocation = permissions.teamMap && user.state.hasLoggedIn,
            canResendInvite = permissions.role == Role2.ADMIN
        ))
    }
}
