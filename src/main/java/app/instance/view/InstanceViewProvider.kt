package app.instance.view

/**
 * Maps a model to the view data shown for it, or null while there is none.
 */
interface InstanceViewProvider {
    fun map(model: Any): Any?
}
