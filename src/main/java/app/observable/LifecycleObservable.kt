/*
 * Keeps the latest value and delivers it to observers only between their lifecycle's start and
 * stop. observe adds an entry on each start and removes it on stop. setValue stores the value and
 * pushes it to every current entry, and each entry drops values equal to the last one it passed
 * on.
 */
package app.observable

import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver

/**
 * Holds the latest value of type T and hands it to observers while their lifecycle is started.
 */
class LifecycleObservable<T> {
    private var latestValue: T? = null
    private val observers = mutableSetOf<ObserverEntry<T>>()

    fun observe(lifecycle: Lifecycle, observer: ValueObserver<T>): () -> Unit {
        var remove: (() -> Unit)? = null
        val lifecycleObserver = object : LifecycleObserver {
            override fun onDestroy() {}

            override fun onStart() {
                remove = addObserver(observer)
            }

            override fun onStop() {
                remove?.invoke()
                remove = null
            }
        }

        lifecycle.addObserver(lifecycleObserver)

        // This removes the lifecycle observer and any entry added at start.
        return {
            lifecycle.removeObserver(lifecycleObserver)
            remove?.invoke()
            remove = null
        }
    }

    fun setValue(newState: T) {
        latestValue = newState;
        observers.forEach { it.update(newState) }
    }

    private fun addObserver(observer: ValueObserver<T>): () -> Unit {
        val entry = ObserverEntry(observer)
        observers.add(entry)
        // A newly started observer gets the stored value at once, but a null stored value is not
        // replayed.
        latestValue?.let { entry.update(it) }

        return { observers.remove(entry) }
    }

    class ObserverEntry<T>(private val observer: ValueObserver<T>) {
        private var lastValue: T? = null

        fun update(value: T) {
            // lastValue starts null, so a fresh entry passes its first non-null value and skips a
            // null one; each start makes a new entry, so the current value is delivered again.
            if (lastValue != value) {
                lastValue = value
                observer.onChanged(value)
            }
        }
    }
}
