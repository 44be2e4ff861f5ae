package paywall

/**
 * What PaywallViewModel hands a support agent in PaywallResult.supportAgentInfo: whether the team
 * is over the basic plan's limit in the paywall's area (their plan selection is shown from it).
 */
data class TrialState(
    val basicAllowed: Boolean,
)
