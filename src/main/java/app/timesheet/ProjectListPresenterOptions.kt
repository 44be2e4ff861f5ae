package app.timesheet

/**
 * Options of ProjectListPresenter: the project whose timesheets are listed by user, or null for the whole team.
 */
abstract class ProjectListPresenterOptions {
    abstract val projectKey: String?
}
