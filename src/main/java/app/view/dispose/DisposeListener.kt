package app.view.dispose

/**
 * Told when the view it was added to is disposed (see [disposeTree] and [disposeChildren]).
 */
fun interface DisposeListener {
    fun onDisposed()
}
