package subscription.trial

/**
 * The modify-trial editor's state for the active trial order: the typed length (as text and, when
 * valid, as a number), the days and end date it gives, or the error.
 */
data class TrialState(
    val trialOrderKey: String,
    val totalDays: String?,
    val totalDaysInt: Int?,
    val remainingDays: Int?,
    val currentStartDate: String,
    val endDate: String?,
    val error: TrialError?,
)
