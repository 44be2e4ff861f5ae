package app.actions

/**
 * The project member edit screen's events: UserPersistenceController fires them after a save,
 * the member edit view model (ProjectViewModel2) subscribes.
 */
interface ProjectNavigationCallbacks {
    fun onNavigateBack()

    fun onNavigateToProject(projectKey: String)
}
