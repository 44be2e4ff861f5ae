package subscription.trial

/** Why the trial length typed into the modify-trial editor is refused. */
enum class TrialError { INVALID_NUMBER, DAY_LESS_THAN_MINIMUM, DAY_GREATER_THAN_MAXIMUM }
