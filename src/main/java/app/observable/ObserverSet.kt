/*
 * Keeps callbacks in a set and calls onActivate when an add brings the set to one entry, and
 * onDeactivate when a returned remover empties it.
 */
package app.observable

class ObserverSet<T>(private val listener: ActivationListener? = null) {
    /**
     * Each change replaces the immutable set, so forEachCallback walks a snapshot that adds or
     * removes made during the loop don't affect.
     */
    private var callbacks = setOf<T>()

    fun forEachCallback(action: (T) -> Unit) {
        callbacks.forEach(action)
    }

    fun size() = callbacks.size

    fun addCallback(observer: T): () -> Unit {
        callbacks += observer
        if (callbacks.size == 1 && listener != null) {
            listener.onActivate()
        }

        return {
            callbacks -= observer
            if (callbacks.isEmpty() && listener != null) {
                listener.onDeactivate()
            }
        }
    }
}
