package app.actions

/**
 * Options for the project edit presenter; a null project key edits a new project.
 */
abstract class ProjectEditPresenterOptions {
    abstract val projectKey: String?
}
