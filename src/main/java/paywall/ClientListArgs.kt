package paywall

/**
 * TrialStatusStore's result, read by PaywallViewModel: the global paywall flag, null until it loads.
 */
data class ClientListArgs(
    val isTrialExpiredOrDenied: Boolean?,
)
