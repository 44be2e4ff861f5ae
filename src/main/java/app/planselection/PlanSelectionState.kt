package app.planselection

/** Whether the plan choice shows on the subscription screen, and its content (null without a trial state). */
data class PlanSelectionState(
    val showPlanSelection: Boolean,
    val planSelection: PlanSelection?,
)
