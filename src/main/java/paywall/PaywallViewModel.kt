/*
 * Works out paywall state for one paywall area from six observed sources: team info, user list,
 * orders, subscription, permissions and the trial status store. Every source change and every
 * sign-out flag change runs publishResult, which builds a PaywallResult only after all six have
 * values. Until then result stays null. User actions log analytics events. downgradeToBasic uses
 * the last published result to decide between asking for user deletion and saving the basic plan.
 */
package paywall

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.events.DisconnectEvent
import app.welvanex.TeamInfoModel
import app.welvanex.TeamInfoResult
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.orders.OrderSource
import app.orders.OrdersController
import app.orders.OrdersResult
import app.paywall.PaywallArea
import app.phonechange.UserListViewModel
import app.phonechange.UserListResult
import app.roles.PermissionsManager
import app.roles.PermissionsResult
import app.roles.Role as Role2
import subscription.state.SubscribedStatus
import subscription.state.SubscriptionPresenter
import subscription.state.SubscriptionStatus
import teams.info.SelectedPlan

class PaywallViewModel(
    private val analytics: AnalyticsTracker,
    private val teamInfo: TeamInfoModel,
    private val userList: UserListViewModel,
    private val orders: OrdersController,
    private val subscriptionStatus: SubscriptionPresenter,
    private val permissions: PermissionsManager,
    private val globalPaywall : TrialStatusStore,
    private val paywallArea: PaywallArea,
) : ResultSource, Observable {

    /**
     * NotLoaded means nothing has been published yet. DeleteUsersRequired stops the downgrade
     * before anything is saved.
     */
    enum class PaywallOutcome {
        NotLoaded,
        DeleteUsersRequired,
        DowngradedToBasicSuccess,
        DowngradedToBasicFailed
    }

    private var signOutInProgress = false
    override val result = ObservableValue<PaywallResult>(null)

    /**
     * Each callback ignores its argument and recomputes from the current values of all sources.
     */
    init {
        teamInfo.result.observe(::onTeamChanged)
        userList.result.observe(::onUsersChanged)
        orders.result.observe(::onOrdersChanged)
        subscriptionStatus.result.observe(::onSubscriptionChanged)
        permissions.result.observe(::onPermissionsChanged)
        globalPaywall.result.observe(::onGlobalPaywallChanged)
    }

    private fun onTeamChanged(value: TeamInfoResult) = publishResult()

    private fun onUsersChanged(updated: UserListResult) = publishResult()

    private fun onOrdersChanged(value: OrdersResult) = publishResult()

    private fun onSubscriptionChanged(value: SubscriptionStatus) = publishResult()

    private fun onPermissionsChanged(value: PermissionsResult) = publishResult()

    private fun onGlobalPaywallChanged(value: ClientListArgs) = publishResult()

    private fun notifyObserver(observer: Observer, data: PaywallResult?) {
        observer.onChanged()
    }

    /**
     * If a source is still unloaded, the flag is stored but shows up only when a later publish can
     * finish.
     */
    private fun setSignOutInProgress(isProgress: Boolean) {
        signOutInProgress = isProgress
        publishResult()
    }

    private fun publishResult() {
        // Returns without publishing while any source is unloaded. The next source callback tries
        // again.
        val ordersResult = orders.result.value ?: return
        val subscription = subscriptionStatus.result.value ?: return
        val roles = permissions.result.value ?: return
        val globalPaywall = globalPaywall.result.value ?: return
        val teamInfo = teamInfo.result.value ?: return
        val users = userList.result.value ?: return

        // Deleted users do not count toward the user limit.
        val desktopClients = users.users.filter { !it.value.state.isDeleted }
        // Teams created at or after the cutoff get no extra basic-plan user. Timestamps are
        // compared as strings. A null createdAt counts as an older team.
        val betaMigrationDisabled = (teamInfo.createdAt != null && teamInfo.createdAt >= "2025-01-01T00:04:00.000Z")

        // Loyalty is only true if they had a trial order that started before the cutoff date
        val hasLoyalty = !betaMigrationDisabled && (ordersResult.ordersByDescendingStartDate.firstOrNull { it.source == OrderSource.TRIAL }?.timePeriod?.startDate?.let { it < "2025-01-01T00:04:00.000Z" } == true)
        // hasLoyalty above checks only the newest trial order, because the list is sorted newest
        // first. A missing start date gives false. Example: an older team gets extraUserAllowed 1,
        // so its basic limit is 2 users.
        val extraUserAllowed = if (betaMigrationDisabled) 0 else 1
        // In General, && binds tighter than ||. So basicAllowed holds only when there is no trial
        // or paid subscription and the team is on PRO or above the limit. With a limit of 2, a
        // non-PRO team with 3 users gives true and one with 2 users gives false. In UserAdd it
        // holds once the count reaches the limit, such as 2 of 2, with no trial or paid
        // subscription.
        val basicAllowed = when (paywallArea) {
            PaywallArea.General -> !(teamInfo.selectedPlan != SelectedPlan.PRO && desktopClients.size <= 1 + extraUserAllowed || subscription.subscriptionStatus.isTrialOrPaid())
            PaywallArea.UserAdd -> desktopClients.size >= (1 + extraUserAllowed) && !subscription.subscriptionStatus.isTrialOrPaid()
        }

        // The paywall shows only to admins who are not support agents, and only when basicAllowed
        // holds and the trial store does not report expired or denied. Support agents get a
        // TrialState with basicAllowed instead.
        result.setValue(PaywallResult(
            signOutInitiated = signOutInProgress,
            supportAgentInfo = if (roles.isSupportAgent) TrialState(basicAllowed) else null,
            selectedPlan = teamInfo.selectedPlan,
            allowedBasicPlanUserCount = 1 + extraUserAllowed,
            currentUserCount = desktopClients.size,
            isPaywallVisible = (basicAllowed
                    && !globalPaywall.isTrialExpiredOrDenied
                    && !roles.isSupportAgent
                    && roles.role == Role2.ADMIN),
            isTrialAvailable = subscription.isTrialAvailable || hasLoyalty,
            isTrialActive = subscription.subscriptionStatus == SubscribedStatus.TRIAL

        ))
    }

    /**
     * Returns result's unsubscribe function. The observer gets onChanged without the value and
     * must read result.value itself.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe { notifyObserver(observer, it) }
    }

    /**
     * Analytics is logged only after a result exists. Example in General: 3 users against a limit
     * of 2 returns DeleteUsersRequired and leaves the plan unchanged. UserAdd never asks for
     * deletion. Otherwise the plan becomes BASIC, and the boolean from saveSuspend picks success
     * or failure.
     */
    suspend fun downgradeToBasic(): PaywallOutcome {
        val currentResult = result.value ?: return PaywallOutcome.NotLoaded
        analytics.trackEvent(AnalyticsEvent.PAYWALL_DOWNGRADE_TO_BASIC)
        return if (paywallArea == PaywallArea.General && currentResult.currentUserCount > currentResult.allowedBasicPlanUserCount) {
            PaywallOutcome.DeleteUsersRequired
        } else {
            teamInfo.changeSelectedPlan(SelectedPlan.BASIC)
            val saveOutcome = teamInfo.saveSuspend()
            when (saveOutcome) {
                true -> PaywallOutcome.DowngradedToBasicSuccess
                false -> PaywallOutcome.DowngradedToBasicFailed
            }
        }
    }

    override fun hasResult(): Boolean = result.value != null

    companion object {

    }

    fun onMoreInfoClicked() = analytics.trackEvent(AnalyticsEvent.PAYWALL_MORE_INFO)

    fun onNoThanksClicked() = analytics.trackEvent(AnalyticsEvent.PAYWALL_NO_THANKS)

    fun onDismissed() = setSignOutInProgress(false)

    /**
     * Both sign-out calls republish. signOutInitiated becomes true here and returns to false on
     * confirm or dismiss.
     */
    fun onSignOutInitiated() {
        analytics.trackEvent(AnalyticsEvent.PAYWALL_SIGN_OUT_INITIATED)
        setSignOutInProgress(true)
    }

    fun onSignOutConfirmed() {
        analytics.trackEvent(AnalyticsEvent.PAYWALL_SIGN_OUT_CONFIRMED)
        setSignOutInProgress(false)
    }

    /**
     * Only logs and returns the billing availability check. No paywall state changes here.
     */
    suspend fun startTrial(): DisconnectEvent? {
        analytics.trackEvent(AnalyticsEvent.PAYWALL_START_TRIAL)
        return orders.checkBillingAvailability()
    }

    fun onUpgradeClicked() {
       analytics.trackEvent(AnalyticsEvent.PAYWALL_UPGRADE)
    }
}
