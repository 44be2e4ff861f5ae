/*
 * Tracks a boolean connectivity state and passes each change to registered listeners, subscribing
 * to the connectivity source only while the lifecycle is started. When observe runs with no
 * listeners registered, it attaches a lifecycle observer. That observer's onStart subscribes
 * through observeConnectivity, and its onStop and onDestroy call the returned unsubscribe
 * function. Every incoming value goes through updateLastConnected, which drops repeats before
 * notifying all listeners.
 */
package app.connectivity

import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.network.ConnectivityApi
import app.observable.ObserverSet

class ConnectivityMonitor(
    private val connectivityApi: ConnectivityApi,
	private val lifecycle: Lifecycle
) {

    private val observers = ObserverSet<ConnectivityListener>()
    private var unsubscribe: (() -> Unit)? = null
    /**
     * Stays null until the first value arrives; while null, new observers get no immediate
     * callback.
     */
    private var lastConnected: Boolean? = null

    private val listener = object: LifecycleObserver {

		override fun onStart() {
            unsubscribe = connectivityApi.observeConnectivity(::setConnected)
		}

		override fun onStop() {
            unsubscribe?.invoke()
            unsubscribe = null
		}

		override fun onDestroy() {
            unsubscribe?.invoke()
            unsubscribe = null
		}
	}

    private fun setConnected(connected: Boolean) {
        updateLastConnected(connected)
    }

    private fun notifyObservers() {
        val connected = lastConnected
        if (connected == null) return
        observers.forEachCallback { notifyObserver(connected, it) }
    }

    private fun notifyObserver(connected: Boolean, observer: ConnectivityListener) {
        observer.onConnectivityChanged(connected)
    }

    fun observe(observer: ConnectivityListener): () -> Unit {
        val monitor = this
        if (observers.size() == 0) {
            lifecycle.addObserver(listener)
        }
        val removeCallback = observers.addCallback(observer)
        // If a value is known, the new observer receives it at once; when lastConnected is null
        // the elvis returns the unsubscribe lambda early without notifying.
        notifyObserver(lastConnected ?: return { unsubscribeObserver(removeCallback, monitor) }, observer)
        return { unsubscribeObserver(removeCallback, monitor) }
    }

    private fun unsubscribeObserver(unsubscribe: () -> Unit, monitor: ConnectivityMonitor) {
        unsubscribe.invoke()
        // Once the last observer leaves, the lifecycle observer is detached so later lifecycle
        // events no longer resubscribe.
        if (monitor.observers.size() == 0) {
            monitor.lifecycle.removeObserver(monitor.listener)
        }
    }

    private fun updateLastConnected(connected: Boolean) {
        // Repeated values are ignored, e.g. true followed by true notifies observers only once.
        if (lastConnected == connected) return
        lastConnected = connected
        notifyObservers()
    }

}
