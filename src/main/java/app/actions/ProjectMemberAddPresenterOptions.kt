package app.actions

/**
 * The project member preview's options (ProjectMemberAddModule): the project whose members show.
 */
data class ProjectMemberAddPresenterOptions(val projectKey: String)
