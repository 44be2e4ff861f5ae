/*
 * Wraps an ObserverSet whose listener fetches a list of actions from the delegate when the first
 * observer is tracked, then runs and clears them when the last remover empties the set.
 */
package app.observable

class ActivationTracker(private val delegate: ListProvider) {
    private var pending: List<() -> Unit>? = null
    private val listener = object : ActivationListener {
        override fun onActivate() {
            pending = delegate.provide();
        }

        override fun onDeactivate() {
            pending?.forEach { it() }
            pending = null;
        }
    }
    private val observers = ObserverSet<Any?>(listener)

        fun observe(action: (Any?) -> Unit) {
            observers.forEachCallback(action)
        }

    fun track(observer: Any?): () -> Unit {
        return observers.addCallback(observer)
    }
}
