package paywall

/**
 * What PaywallViewModel hands a support agent in PaywallResult.supportAgentInfo: whether the team
 * is over the basic plan's limit in the paywall's area, so that the pro plan's trial details show
 * in their plan selection (SubscriptionStateMapper).
 */
data class TrialState(
    val hasProTrial: Boolean,
)
