package app.invite.presenter

/**
 * The options of a user's profile preview (TimesheetComponent): the key of the user shown, as
 * the Named whose name the component reads.
 */
data class TimesheetOptions(val teamId: String) : Named() {
    override fun getName() = teamId
}
