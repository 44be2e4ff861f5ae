package paywall

/**
 * TrialStatusStore's result, read by PaywallViewModel: the global paywall flag, false until it loads.
 */
data class ClientListArgs(
    val isTrialExpiredOrDenied: Boolean,
)
