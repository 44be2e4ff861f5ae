package app.actions

/**
 * The project edit screen's events, subscribed by the edit view model and fired by the edit
 * presenter (EditPresenter and ProjectEditPresenter).
 */
abstract class ProjectEditCallbacks {
    abstract fun onNavigateToMemberList(projectKey: String)

    abstract fun onNavigateBack()

    abstract fun onSnackBarError(message: String)

    abstract fun onMessage(message: String)
}
