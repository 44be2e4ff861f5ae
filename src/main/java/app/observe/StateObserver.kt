package app.observe

/**
 * Told by a ScopedStateHolder of the data it holds, each time that data is ready and changed.
 */
interface StateObserver {
    fun onStateChanged(state: Observable)
}
