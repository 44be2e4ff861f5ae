package app.lifecycle

class ObserverRegistry(
    enabled: Boolean = false
) : Lifecycle {
    private val observers = mutableSetOf<LifecycleObserver>()
    private var enabled: Boolean = enabled

    override val isEnabled: Boolean
        get() = enabled

    override fun addObserver(observer: LifecycleObserver) {
        // Duplicate adds are ignored, so an observer is started (and resumed) at most once while registered.
        if (!observers.contains(observer)) {
            observers.add(observer)
            if (isEnabled) {
                observer.onStart()
                observer.onResume()
            }
        }
    }

    override fun removeObserver(observer: LifecycleObserver) {
        // onPause and onStop fire only for an observer that was actually registered, and only while enabled.
        if (observers.remove(observer) && isEnabled) {
            observer.onPause()
            observer.onStop()
        }
    }

    fun clearObservers() {
        // onDestroy is sent without a preceding onStop, whatever isEnabled is.
        observers.forEach { it.onDestroy() }
        observers.clear()
    }

    fun setEnabled(enabled: Boolean) {
        if (this.enabled != enabled) {
            this.enabled = enabled
            // Iterates a copy so callbacks may add or remove observers without breaking iteration.
            val observersCopy = observers.toList()
            observersCopy.forEach { observer ->
                if (enabled) {
                    observer.onStart()
                    observer.onResume()
                } else {
                    observer.onPause()
                    observer.onStop()
                }
            }
        }
    }
}
