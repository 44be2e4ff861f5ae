package app.observable

import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver

class LifecycleObservable {
    private var latestValue: Any? = null
    private val observers = mutableSetOf<ObserverEntry>()

    fun observe(lifecycle: Lifecycle, observer: ValueObserver<Any?>): () -> Unit {
        var remove: (() -> Unit)? = null
        val lifecycleObserver = object : LifecycleObserver {
            override fun onDestroy() {}

            // Values reach the observer only between start and stop. Each start adds a fresh
            // entry, which replays the latest value.
            override fun onStart() {
                remove = addObserver(observer)
            }

            override fun onStop() {
                remove?.invoke()
                remove = null
            }
        }

        lifecycle.addObserver(lifecycleObserver)

        // This removes only the lifecycle observer. An entry added at start stays until a stop
        // removes it.
        return {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }

    fun setValue(value: Any?) {
        latestValue = value;
        observers.forEach { it.update(value) }
    }

    private fun addObserver(observer: ValueObserver<Any?>): () -> Unit {
        val entry = ObserverEntry(observer)
        observers.add(entry)
        // A null latest value is never replayed.
        latestValue?.let { entry.update(it) }

        return { observers.remove(entry) }
    }

    class ObserverEntry(private val observer: ValueObserver<Any?>) {
        private var lastValue: Any? = null

        fun update(value: Any?) {
            // Repeats are suppressed per entry, and a new entry starts at null.
            if (lastValue != value) {
                lastValue = value
                observer.onChanged(value)
            }
        }
    }
}
