package app.planselection

import app.model3.ToggleButtonGroupViewData

/** The basic/pro plan choice with the pro plan's texts and the team's allowed and current user counts. */
data class PlanSelection(
    val selectPlanLabel: String,
    val showSelectPlanToggleButtonGroup: ToggleButtonGroupViewData,
    val proPlanDescription: String,
    val proPlanTrialDetails: String,
    val agentCount: String,
    val allowedAgentCount: String,
    val currentAgentCountDescription: String,
    val currentAgentCount: String,
    val proPlanInfo: String,
    val proPlanTrialInfo: String,
)
