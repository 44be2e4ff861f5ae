/*
 * Exposes, as a single Observable, whichever source createValue builds from the last value set,
 * and forwards each change of that source to its own observers. setValue rebuilds the source only
 * when the value changes. The lifecycle resubscribes on start and unsubscribes on destroy.
 */
package app.observe

import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.observable.ObserverSet

public class ValueSourceHolder(
    lifecycle: Lifecycle,
    private val createValue: (Any) -> Observable?,
) : Observable {
    private val holder = ObserverSet<Observer>()

    private var current: Observable? = null
    private var value: Any? = null
    private var unsubscribe: (() -> Unit)? = null

    init {
        lifecycle.addObserver(object : LifecycleObserver {
            override fun onStart() {
                // A source set before the start is heard from the start on.
                unsubscribe?.invoke()
                unsubscribe = current?.observe(dataObserver)
            }

            override fun onDestroy() {
                unsubscribe?.invoke()
                unsubscribe = null
            }

            override fun onCreate() {}
        })
    }

    public fun currentValue(): Observable? = current

    public fun setValue(value: Any?) {
        // Compared with equals, so setting an equal value keeps the current source and sends no
        // notification.
        if (this.value != value) {
            this.value = value
            refresh()
        }
    }

    private val dataObserver = object : Observer {
        override fun onChanged() {
            holder.forEachCallback {
                it.onChanged()
            }
        }
    }

    override fun observe(observer: Observer): (() -> Unit) = holder.addCallback(observer)

    private fun refresh() {
        unsubscribe?.invoke()
        // A null value, or createValue returning null, leaves no source to subscribe to.
        current = value?.let(createValue)
        unsubscribe = current?.observe(dataObserver)
        // Observers are told of the switch even if the new source never changes.
        dataObserver.onChanged()
    }

    /**
     * With no source there is nothing to wait for, so a result counts as present.
     */
    override fun hasResult(): Boolean = current == null || current?.hasResult() == true
}
