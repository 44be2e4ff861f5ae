/*
 * Holds a nullable value, replays it when non-null to each new observer, and notifies observers
 * only when setValue changes it.
 */
package app.observable

class ObservableValue<T : Any>(initialValue: T?) {
    var value: T? = initialValue
        private set
    private var observers = ObserverSet<ObserverWrapper<T>>()

    fun observe(observer: (T) -> Unit): () -> Unit {
        value?.let { observer(it) }
        return observers.addCallback(ObserverWrapper(observer))
    }

    fun setValue(updatedValue: T) {
        if (value != updatedValue) {
            value = updatedValue
            observers.forEachCallback { it.observer(updatedValue) }
        }
    }

    /**
     * Each wrapper is a distinct set element, so one lambda registered twice gets two entries.
     */
    private class ObserverWrapper<T>(val observer: (T) -> Unit)
}
