/*
 * Combines localization, team info, subscription status, orders and paywall results with saved
 * screen state into one SubscriptionResult. Every source change and every saved-state change calls
 * updateState. updateState waits until all five sources have values, then derives the pending plan
 * change and the trial-editing state and publishes the result. startTrial, purchaseProducts and
 * setProductInputs pass user actions on to the orders controller and the subscription presenter.
 */
package subscription.paywall

import subscription.trial.TrialError
import subscription.trial.TrialState
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.welvanex.TeamInfoModel
import app.common.DateUtils
import app.observable.ResultSource
import app.observable.ObservableValue
import app.observe.Observable
import app.observe.Observer
import app.orders.OrdersController
import app.orders.OrdersResult
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.user.AppUser
import localize.LocalizeResult
import localize.Localizer
import paywall.PaywallViewModel as PaywallViewModel2
import app.events.ConnectEvent
import app.events.DisconnectEvent
import app.subscriptions.input.GooglePurchaseInputData
import app.subscriptions.input.SubscriptionProductInputData
import subscription.state.SelectedPlanPendingChangeResult
import subscription.state.SubscribedStatus
import subscription.state.SubscriptionPresenter
import subscription.state.SubscriptionStatus
import teams.info.SelectedPlan

class PaywallViewModel(
    appUser: AppUser,
    savedState: SavedStateRegistry,
    private val analytics: AnalyticsTracker,
    private val localize: Localizer,
    private val teamInfo: TeamInfoModel,
    private val orders: OrdersController,
    private val subscriptionStatus: SubscriptionPresenter,
    private val paywall: PaywallViewModel2,
) : ResultSource, Observable {
    /**
     * Saved values are stored under the team's billing resource key, and any change to them
     * rebuilds the published result.
     */
    private val stateHolder = SavedStateDelegates(
        savedState = savedState,
        reference = ResourceKey.TeamBillingKey(appUser.teamKey),
        notifyChange = { updateState() },
    )

    private var modifyTrialVisible by stateHolder.savedWithFallback(notSetFallback = { false })
    /**
     * Holds the raw text the user typed; buildTrialState parses and validates it.
     */
    private var modifyTrialInputtedTotalDays by stateHolder.stateWithFallback(notSetFallback = { null })

    private var isSaveInProgress by stateHolder.savedWithFallback(notSetFallback = { false })
    private var pendingSelectedPlanKey by stateHolder.stateWithFallback(notSetFallback = { null })

    override val result: ObservableValue<SubscriptionResult> = ObservableValue(null)

    /**
     * Any source update rebuilds the result, and updateState ignores calls until every source has
     * produced a value.
     */
    init {
        localize.result.observe { updateState() }
        teamInfo.result.observe { updateState() }
        subscriptionStatus.result.observe { updateState() }
        orders.result.observe { updateState() }
        paywall.result.observe { updateState() }
    }

    private fun buildSelectedPlan(
        status: SubscriptionStatus
    ): SelectedPlanPendingChangeResult? {
        // Returns null when SelectedPlan.fromName yields nothing for the stored key, so no pending
        // change is shown.
        val selectedPlan = SelectedPlan.fromName(pendingSelectedPlanKey) ?: return null

        return SelectedPlanPendingChangeResult(
            selectedPlanPending = selectedPlan,
            isCurrentPaidActive = status.subscriptionStatus == SubscribedStatus.PAID,
            isCurrentTrialActive = status.subscriptionStatus == SubscribedStatus.TRIAL,
        )
    }

    private fun buildTrialState(
        localize: LocalizeResult,
        orders: OrdersResult
    ): TrialState? {
        // Trial editing exists only while there is an active trial order and the edit flag is
        // true; the comparison with true treats a null flag as false.
        val trialOrder = orders.activeTrial?.takeIf { modifyTrialVisible == true }
            ?: return null

        val inputtedTotalDays = modifyTrialInputtedTotalDays
            ?.takeIf { it.isNotBlank() }
            ?.toIntOrNull()

        // Blank or non-numeric text gives INVALID_NUMBER, negatives give DAY_LESS_THAN_MINIMUM,
        // and values above 1825 (5 * 365) give DAY_GREATER_THAN_MAXIMUM, so 0 and 1825 both pass.
        // On error, the state keeps the raw text but carries no computed dates.
        when {
            inputtedTotalDays == null -> TrialError.INVALID_NUMBER
            inputtedTotalDays < 0 -> TrialError.DAY_LESS_THAN_MINIMUM
            inputtedTotalDays > 5 * 365 -> TrialError.DAY_GREATER_THAN_MAXIMUM
            else -> null
        }?.let { error ->
            return TrialState(
                trialOrderKey = trialOrder.orderKey,
                totalDays = modifyTrialInputtedTotalDays,
                totalDaysInt = null,
                remainingDays = null,
                currentStartDate = trialOrder.startDate,
                endDate = null,
                error = error,
            )
        }

        // The non-null assertion holds because a null value returned above. The end date is the
        // trial start plus the typed days in the team's time zone; for example, a start plus 30
        // days gives an end 30 days later. Remaining days, counted from now, are clamped at 0 when
        // that end has already passed.
        val newEndDate = DateUtils.addDays(
            isoDate = trialOrder.startDate,
            days = inputtedTotalDays!!,
            timeZone = localize.teamTimeZone,
        )

        return TrialState(
            trialOrderKey = trialOrder.orderKey,
            totalDays = modifyTrialInputtedTotalDays,
            totalDaysInt = inputtedTotalDays,
            remainingDays = DateUtils.daysBetween(DateUtils.nowIso(), newEndDate).coerceAtLeast(0),
            currentStartDate = trialOrder.startDate,
            endDate = newEndDate,
            error = null,
        )
    }

    private fun updateState() {
        // Team info must be present before a result is published, even though its value is not put
        // into the result.
        val localize = localize.result.value ?: return
        teamInfo.result.value ?: return
        val subscriptionStatus = subscriptionStatus.result.value ?: return
        val orders = orders.result.value ?: return
        val paywall = paywall.result.value ?: return

        val selectedPlanPendingChangeResult = buildSelectedPlan(subscriptionStatus)
        val modifyTrialResult = buildTrialState(localize, orders)

        // Comparing with true maps a null saved flag to false.
        result.setValue(SubscriptionResult(
            isSaveInProgress = isSaveInProgress == true,
            localize = localize,
            subscriptionStatus = subscriptionStatus,
            orders = orders,
            paywall = paywall,
            selectedPlanPendingChange = selectedPlanPendingChangeResult,
            modifyTrial = modifyTrialResult,
        ))
    }

    suspend fun startTrial(): DisconnectEvent? {
        analytics.trackEvent(AnalyticsEvent.SUBSCRIPTION_START_TRIAL)
        return orders.checkBillingAvailability()
    }

    suspend fun purchaseProducts(productInputs: List<GooglePurchaseInputData>): List<ConnectEvent>? {
        return orders.syncPurchaseInputs(productInputs)
    }

    fun setProductInputs(productInputs: List<SubscriptionProductInputData>) {
        subscriptionStatus.googleProductInputs = productInputs
    }

    /**
     * Adapts result changes to the Observer interface and returns the cancel function from the
     * underlying observation.
     */
    override fun observe(observer: Observer): () -> Unit =
        result.observe { observer.onChanged() }

    /**
     * True once updateState has published a result, which happens only after all sources have
     * values.
     */
    override fun hasResult(): Boolean = result.value != null

    companion object
}
