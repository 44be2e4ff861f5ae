package app.lifecycle

/**
 * Hears a [Lifecycle]'s changes; each observer overrides only the ones it needs. A started lifecycle is resumed
 * as well: onResume follows onStart, and onPause comes before onStop.
 */
interface LifecycleObserver {
    fun onCreate() {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}
}
