/*
 * The snapshot the paywall view model publishes: the save flag; the localization, subscription,
 * orders and paywall results; and a pending plan change and trial edit state, each null when
 * absent.
 */
package subscription.paywall

import app.orders.OrdersResult
import localize.LocalizeResult
import paywall.PaywallResult
import subscription.state.SelectedPlanPendingChangeResult
import subscription.state.SubscriptionStatus
import subscription.trial.TrialState

data class SubscriptionResult(
    val isSaveInProgress: Boolean,
    val localize: LocalizeResult,
    val subscriptionStatus: SubscriptionStatus,
    val orders: OrdersResult,
    val paywall: PaywallResult,
    val selectedPlanPendingChange: SelectedPlanPendingChangeResult?,
    val modifyTrial: TrialState?,
)
