package app.timesheet

/**
 * Options of UserProjectPresenter: the user whose timesheets are listed, on the given project.
 */
abstract class UserProjectPresenterOptions {
    abstract val userKey: String
    abstract val projectKey: String
}
