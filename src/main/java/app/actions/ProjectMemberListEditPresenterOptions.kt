package app.actions

/**
 * Options for the project member list editor: the project and whether it is being created.
 */
abstract class ProjectMemberListEditPresenterOptions {
    abstract val projectKey: String
    abstract val isNewProject: Boolean
}
