package subscription.state

import teams.info.SelectedPlan

/**
 * Result of subscription plan change detection.
 *
 * @param selectedPlanPending The selected plan that is pending.
 * @param isCurrentTrialActive True if the current trial is active.
 * @param isCurrentPaidActive True if the current paid subscription is active.
 */
data class SelectedPlanPendingChangeResult(
    val selectedPlanPending: SelectedPlan,
    val isCurrentTrialActive: Boolean,
    val isCurrentPaidActive: Boolean,
)
