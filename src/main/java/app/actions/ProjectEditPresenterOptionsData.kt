package app.actions

/**
 * Options data for the project edit presenter.
 *
 * @property projectKey The unique identifier for the project, or null.
 */
data class ProjectEditPresenterOptionsData(
    override val projectKey: String?
) : ProjectEditPresenterOptions()
