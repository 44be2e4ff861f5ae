package app.observe

/**
 * A source that tells its observers that something changed; they read the new state themselves.
 */
interface Observable {
    fun observe(observer: Observer): () -> Unit

    fun hasResult(): Boolean
}
