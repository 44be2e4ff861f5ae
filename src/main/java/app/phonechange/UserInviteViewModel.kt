/*
 * Builds the invite screen state for one team member by combining a TeamUserViewModel for that
 * user with a TeamInfoModel for the app user's team. Changes from either model and from the
 * saved-state holder all call buildInviteResult, which publishes into an observable result only
 * once every input it needs is present. The click handlers set a saved "attempted to send or
 * share" flag and log analytics events.
 */
package app.phonechange

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.welvanex.TeamInfoModel
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.environment.EnvironmentConfig
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser

class UserInviteViewModel(
    lifecycle: Lifecycle,
    private val environment: EnvironmentConfig,
    private val analytics: AnalyticsTracker,
    collectionStore: DataStore,
    private val phoneNumbers: PhoneNumberFacade,
    savedState: SavedStateRegistry,
    aesCrypto: AesCrypto,
    teamResourcesFileStorage: TeamResourceManager,
    private val appUser: AppUser,
    flag: Boolean,
    userKey: String,
) : ResultSource, Observable {
    override val result = ObservableValue<UserInviteResult>(null)
    /**
     * Observers receive only a change signal, not the value; the returned function is whatever
     * result.observe returns for unsubscribing.
     */
    override fun observe(observer: Observer): () -> Unit = result.observe {
        observer.onChanged()
    }

    /**
     * Only logs the event; the saved send/share flag is left unchanged, unlike the three handlers
     * below.
     */
    fun trackSkipped() {
        analytics.trackEvent(AnalyticsEvent.USER_INVITE_SKIPPED)
    }

    fun onCopyLinkClicked() {
        // The flag is stored through the saved-state delegate, so it persists under this user's
        // key.
        hasAttemptedToSendOrShare = true
        analytics.trackEvent(AnalyticsEvent.USER_INVITE_COPY)
    }

    fun onSmsClicked() {
        hasAttemptedToSendOrShare = true
        analytics.trackEvent(AnalyticsEvent.USER_INVITE_SMS)
    }

    fun onShareClicked() {
        hasAttemptedToSendOrShare = true
        analytics.trackEvent(AnalyticsEvent.USER_INVITE_SHARE)
    }

    // Rebuilds the invite whenever the user details change
    private val userDetailsObserver = object : Observer {
        override fun onChanged() {
            buildInviteResult()
        }
    }

    // Rebuilds the invite whenever the team info changes
    private val teamInfoObserver = object : Observer {
        override fun onChanged() {
            buildInviteResult()
        }
    }

    /**
     * State is keyed by team key and user key, so each invited user keeps a separate flag. When
     * nothing is stored, hasAttemptedToSendOrShare falls back to !flag, so flag = true starts it
     * at false.
     */
    private val savedStateHolder = SavedStateDelegates(
        savedState,
        ResourceKey.UserProfileKey(appUser.teamKey, userKey)
    ) { buildInviteResult() }

    // region save state

    private var hasAttemptedToSendOrShare: Boolean? by savedStateHolder.savedWithFallback { !flag }

    // endregion

    private val userDetails = TeamUserViewModel(
        lifecycle,
        analytics,
        collectionStore,
        phoneNumbers,
        aesCrypto,
        savedState,
        teamResourcesFileStorage,
        false,
        appUser,
        userKey
    )

    /**
     * Supplies isLoaded and teamName for the app user's team.
     */
    private val userInviteDetails =
        TeamInfoModel(lifecycle, aesCrypto, collectionStore, savedState, appUser.teamKey)

    /**
     * Subscribing runs after both models and both observers exist, so any callback reaches fully
     * initialized properties.
     */
    init {
        userDetails.observe(userDetailsObserver)
        userInviteDetails.observe(teamInfoObserver)
    }

    /**
     * Stays false until buildInviteResult has passed all of its guards once.
     */
    override fun hasResult(): Boolean = (result.value != null)

    /**
     * Each guard returns without touching result, so an earlier invite stays published until every
     * input is available again.
     */
    private fun buildInviteResult() {
        if (!userInviteDetails.isLoaded) return
        val userInfo = userDetails.result.value ?: return
        val formattedPhoneNumber = userInfo.details.formattedPhoneNumber ?: return
        val hasAttempted = this.hasAttemptedToSendOrShare ?: return
        // A null team name becomes an empty string rather than blocking the result.
        val teamName = userInviteDetails.teamName.orEmpty()

        // The link is the portal URL plus "/links/" plus the team key, for example ".../links/T1"
        // for team T1. A null first name becomes "".
        result.setValue(UserInviteResult(
            userInfo.details.firstName.orEmpty(),
            environment.getPortalUrl() + "/links/" + appUser.teamKey,
            hasAttempted,
            formattedPhoneNumber,
            teamName,
            phoneNumbers.isAvailable()
        ))

    }
}
