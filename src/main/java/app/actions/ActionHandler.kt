package app.actions

/**
 * Told by PostPreviewPresenter, through its screen's event observers, of a message to show: the
 * user has left the post's project, or the post or its project is gone.
 */
interface ActionHandler {
    fun handle(message: String)
}
