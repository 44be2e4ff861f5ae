/*
 * Wraps already-known PostAttachmentData as a PostHandler, so it always reports a result and has
 * nothing to load.
 */
package app.posts

import app.model2.PostAttachmentData
import app.observable.ObserverSet
import app.observe.Observer

class LiveValueEntry(
    key: String,
    initialData: PostAttachmentData,
) : PostHandler(key) {
    override var data: PostAttachmentData = initialData

    private val observers = ObserverSet<Observer>()

    override fun hasResult(): Boolean = true

    override suspend fun fetchData(): Boolean {
        // Nothing to do
        return true
    }

    /**
     * Returns the function that addCallback gives back for this observer.
     */
    override fun observe(observer: Observer): () -> Unit {
        return observers.addCallback(observer)
    }
}
