package app.observable

/**
 * Receives each new value of an observed source.
 */
fun interface ValueObserver<T> {
    fun onChanged(value: T)
}
