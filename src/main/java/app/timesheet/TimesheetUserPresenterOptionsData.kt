package app.timesheet

/**
 * Options for UserProjectPresenter.
 */
data class TimesheetUserPresenterOptionsData(
    override val userKey: String,
    override val projectKey: String
) : UserProjectPresenterOptions()
