package app.lifecycle

/**
 * A start/stop scope that observers join; enabled while it is started.
 */
interface Lifecycle {
    val isEnabled: Boolean

    fun addObserver(observer: LifecycleObserver)

    fun removeObserver(observer: LifecycleObserver)
}
