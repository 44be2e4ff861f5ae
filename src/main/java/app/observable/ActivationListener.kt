package app.observable

/**
 * Told by an ObserverSet when its first callback is added and when its last one is removed.
 */
interface ActivationListener {
    fun onActivate()

    fun onDeactivate()
}
