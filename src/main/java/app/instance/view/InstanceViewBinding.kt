/*
 * Forwards mapped views of a live instance to registered observers. The holder is observed only
 * while observers exist. Each state change is mapped through the provider and delivered only when
 * it differs from the last value and is non-null.
 */
package app.instance.view

import app.observe.Observable
import app.observe.ScopedStateHolder
import app.observe.StateObserver

class InstanceViewBinding(
    private val liveInstance: ScopedStateHolder<*, *>,
    private val instanceViewProvider: InstanceViewProvider,
) {

    private val listener = object : StateObserver {
        override fun onStateChanged(state: Observable) {
            data = state
            notifyObservers()
        }
    }

    private var data: Observable? = null
    private var currentValue: Any? = null
    private var cancelObserving: (() -> Unit)? = null
    private var observers: List<(Any) -> Unit> = emptyList()

    fun addObserver(changeObserver: (Any) -> Unit): () -> Unit {
        // The live instance is only observed while at least one observer is registered.
        if (cancelObserving == null) {
            cancelObserving = liveInstance.addObserver(listener)
        }
        observers += changeObserver
        // A new observer gets the last mapped value at once, unless that value was null.
        currentValue?.let { changeObserver(it) }
        return { removeObserver(changeObserver) }
    }

    private fun removeObserver(function: (Any) -> Unit) {
        // Removal is by equality, so a function registered twice is dropped entirely by one
        // removal.
        observers = observers.filter { it != function }
        if (observers.isEmpty()) {
            cancelObserving?.invoke()
            cancelObserving = null
        }
    }

    private fun notifyObservers() {
        data?.let {
            val value = instanceViewProvider.map(it)
            // A null mapping still replaces currentValue. Example: values X, null, X deliver X
            // twice.
            if (currentValue != value) {
                currentValue = value
                if (value != null) {
                    observers.forEach { observer -> observer(value) }
                }
            }
        }
    }
}
