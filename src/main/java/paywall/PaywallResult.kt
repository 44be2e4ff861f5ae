/*
 * Immutable snapshot that PaywallViewModel publishes, combining sign-out state, plan, user counts,
 * trial flags and paywall visibility.
 */
package paywall

import teams.info.SelectedPlan

data class PaywallResult(
    val signOutInitiated :Boolean,
    val supportAgentInfo: TrialState?,
    val selectedPlan: SelectedPlan?,
    val allowedBasicPlanUserCount: Int,
    val currentUserCount: Int,
    val isPaywallVisible: Boolean,
    val isTrialAvailable: Boolean,
    val isTrialActive: Boolean,
)
