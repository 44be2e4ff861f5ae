package app.timesheet

/**
 * Options for ProjectListPresenter.
 */
data class TimesheetUserListPresenterOptionsData(
    override val projectKey: String?
) : ProjectListPresenterOptions()
