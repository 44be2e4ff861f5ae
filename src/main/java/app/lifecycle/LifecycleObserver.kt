package app.lifecycle

/**
 * Hears a [Lifecycle]'s changes; each observer overrides only the ones it needs.
 */
interface LifecycleObserver {
    fun onCreate() {}

    fun onStart() {}

    fun onStop() {}

    fun onDestroy() {}
}
