package app.observable

/**
 * Gives an ActivationTracker the cleanup actions to run once its last observer leaves.
 */
interface ListProvider {
    fun provide(): List<() -> Unit>
}
