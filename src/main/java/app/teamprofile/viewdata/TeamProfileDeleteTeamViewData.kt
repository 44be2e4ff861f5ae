package app.teamprofile.viewdata

/**
 * The delete-team section: only the button text, which the form mapper takes from the locale.
 */
data class TeamProfileDeleteTeamViewData(
  val deleteButtonText: String
)
