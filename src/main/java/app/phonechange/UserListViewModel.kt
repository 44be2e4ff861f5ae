/*
 * Builds the team user list screen and its delete flow. A CollectionList over the team's public
 * users feeds a SearchableLiveList, which filters items through SelectionPolicy and creates one
 * TeamUserViewModel per user key. publishState merges the list, the selected user's pending-delete
 * data, the search query, the caller's admin role and the selected keys into one UserListResult in
 * `result`. Permission and list observers attach on resume and detach on pause, and locale changes
 * also republish. A delete runs as selectUser, then resetIfReady; reset cancels it.
 */
package app.phonechange

import app.analytics.AnalyticsTracker
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.list2.CollectionList
import app.list2.ItemFilter
import app.list2.SearchableLiveList
import app.locale.LocaleData
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observable.ValueObserver
import app.observe.Observable
import app.observe.Observer
import app.roles.PermissionsManager
import app.roles.Role as Role2
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser

class UserListViewModel(
    lifecycle: Lifecycle,
    aesCrypto: AesCrypto,
    collectionStore: DataStore,
    phoneNumbers: PhoneNumberFacade,
    teamResourcesFileStorage: TeamResourceManager,
    analytics: AnalyticsTracker,
    private val permissions: PermissionsManager,
    locale: LocaleSyncer,
    savedState: SavedStateRegistry,
    appUser: AppUser,
    hasTeamResources: Boolean,
    allowAll: Boolean = false,
) : Observable, ResultSource {

    override val result: ObservableValue<UserListResult> = ObservableValue(null)

    /**
     * Key of the user picked for deletion; null means no delete is pending.
     */
    private var userKey: String? = null
    private var searchQuery: String = ""
    private val selectedUserKeys: Set<String> = LinkedHashSet()
    /**
     * Set by the first resetIfReady on your own user; cleared by reset and after a delete.
     */
    private var doubleConfirm: Boolean = false
    /**
     * Null until the first LocaleData arrives, which keeps isReady false.
     */
    private var currentLocale: String? = null

    private val selectionPolicy = SelectionPolicy(allowAll)

    /**
     * Each setter republishes at once, so reset emits two results.
     */
    private fun setUserKey(userKey: String?) {
        this.userKey = userKey
        publishState()
    }

    private fun setDoubleConfirm(doubleConfirm: Boolean) {
        this.doubleConfirm = doubleConfirm
        publishState()
    }

    private fun publishState() {
        // Nothing is published before the first ready state, but once a result exists, later calls
        // publish even while the list reloads.
        if (result.value == null && !isReady()) return
        result.setValue(UserListResult(
            users = userStore.state.value?.items?.filterIsInstance<UserResult>()?.associateBy { it.userKey } ?: emptyMap(),
            pendingDelete = selectedUser()?.result?.value?.let {
                UserPendingDeleteResult(
                    user = it,
                    deleteDoubleConfirm = doubleConfirm,
                    deleteUserIsLastAdmin = isLastAdmin(it.userKey),
                )
            },
            searchQuery = searchQuery,
            canInviteUsers = isCurrentUserAdmin(),
            selectedUserKeys = getSelectedKeys(),
        ))
    }

    fun reset() {
        setUserKey(null)
        setDoubleConfirm(false)
    }

    // Deleting yourself needs a second confirmation before the user is deleted.
    suspend fun resetIfReady() {
        // The first call on your own user only arms the flag and returns. Other users are deleted
        // on the first call.
        if (selectedUser()?.result?.value?.details?.isMe == true && !doubleConfirm) {
            setDoubleConfirm(true)
            return
        }
        // If the key no longer resolves to a model, nothing is deleted, but the selection is still
        // cleared.
        userKey?.let {
            (userStore.getModelValue(it) as TeamUserViewModel?)?.deleteUser()
        }
        setUserKey(null)
        setDoubleConfirm(false)
    }

    fun selectUser(userKey: String) {
        setUserKey(userKey)
    }

    /**
     * A missing model gives null, while a model of another type fails the cast with
     * ClassCastException.
     */
    fun getUser(userKey: String): TeamUserViewModel? = userStore.getModelValue(userKey) as TeamUserViewModel?

    fun getUsers(): List<UserResult> = userStore.state.value?.items.orEmpty().filterIsInstance<UserResult>()

    fun getCurrentLocale(): String? = currentLocale

    /**
     * A null list state counts as not ready, because isLoadingItems must be exactly false.
     */
    fun isReady() = userStore.state.value?.isLoadingItems == false && currentLocale != null

    /**
     * True only when the non-deleted admins are exactly this one user: admins A and B give false
     * for A, only A gives true, and no admins gives false.
     */
    fun isLastAdmin(userKey: String) = getUsers().filter {
        it.details.role == Role2.ADMIN && !it.state.isDeleted
    }.map { it.userKey } == listOf(userKey)

    /**
     * A missing permissions result counts as not admin, so canInviteUsers is false.
     */
    private fun isCurrentUserAdmin() = permissions.result.value?.role == Role2.ADMIN

    /**
     * Registered with permissions on resume so that role changes refresh canInviteUsers.
     */
    private val refreshCallback = object : Observer {
        override fun onChanged() {
            publishState()
        }
    }

    private fun selectedUser() = userKey?.let { userStore.getModelValue(it) as TeamUserViewModel? }

    private fun getSelectedKeys() = selectedUserKeys

    private val localeListener = object : ValueObserver<LocaleData> {
        override fun onChanged(value: LocaleData) {
            // Republishes only when the platform locale really changes.
            if (currentLocale != value.platformLocale) {
                currentLocale = value.platformLocale
                publishState()
                publishState()
            }
        }
    }

    private val lifecycleListener: LifecycleObserver = object : LifecycleObserver {
        // These hold the unsubscribe functions returned by the two observe calls in onResume.
        private var cancelCallback: (() -> Unit)? = null
        private var completeCallback: (() -> Unit)? = null
        override fun onCreate() {
        }

        override fun onPause() {
            cancelCallback?.invoke()
            completeCallback?.invoke()
        }

        // Each resume subscribes again and replaces the stored unsubscribe functions.
        override fun onResume() {
            cancelCallback = permissions.observe(refreshCallback)
            completeCallback = userStore.state.observe { publishState() }
        }
    }

    /**
     * No limit, so the whole public users collection of the app user's team is loaded.
     */
    private val collectionList = CollectionList(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        listRef = DatabasePath.UsersPublic(
            teamKey = appUser.teamKey,
            aesCrypto = aesCrypto,
        ),
        limit = null,
    )

    /**
     * SelectionPolicy hides deleted users unless allowAll is set. The factory builds each
     * TeamUserViewModel with the lifecycle the list passes in, not the screen's.
     */
    private val userStore = SearchableLiveList(
        lifecycle = lifecycle,
        collectionList = collectionList,
        batchSize = null,
        filter = selectionPolicy as ItemFilter<Any?>,
    ) { l, userKey ->
        createUserState(
            analytics = analytics,
            collectionStore = collectionStore,
            phoneNumbers = phoneNumbers,
            aesCrypto = aesCrypto,
            savedState = savedState,
            teamResourcesFileStorage = teamResourcesFileStorage,
            hasTeamResources = hasTeamResources,
            appUser = appUser,
            lifecycle = l,
            userKey = userKey,
        )
    }

    /**
     * This block follows every property initializer, so userStore exists before any listener can
     * call publishState.
     */
    init {
        lifecycle.addObserver(lifecycleListener)
        locale.observe(lifecycle, localeListener)
    }

    /**
     * Follows isReady, not whether `result` already holds a value.
     */
    override fun hasResult() = isReady()

    /**
     * The observer gets no value and must read result.value itself.
     */
    override fun observe(observer: Observer) = result.observe {
        observer.onChanged()
    }

    companion object {
        /**
         * Takes every dependency as a parameter, so the factory holds no reference to the view
         * model instance.
         */
        private fun createUserState(
            analytics: AnalyticsTracker,
            collectionStore: DataStore,
            phoneNumbers: PhoneNumberFacade,
            aesCrypto: AesCrypto,
            savedState: SavedStateRegistry,
            teamResourcesFileStorage: TeamResourceManager,
            hasTeamResources: Boolean,
            appUser: AppUser,
            lifecycle: Lifecycle,
            userKey: String,
        ) = TeamUserViewModel(
            lifecycle = lifecycle,
            analytics = analytics,
            collectionStore = collectionStore,
            phoneNumbers = phoneNumbers,
            aesCrypto = aesCrypto,
            savedState = savedState,
            teamResourcesFileStorage = teamResourcesFileStorage,
            hasTeamResources = hasTeamResources,
            appUser = appUser,
            userKey = userKey,
        )
    }
}
