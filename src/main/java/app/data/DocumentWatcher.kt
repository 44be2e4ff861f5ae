/*
 * Keeps one store subscription for a single document and sends its decoded, decrypted value to
 * every current subscriber. The first addObserver subscribes, and the last cancel unsubscribes and
 * clears the cached document, so a later subscriber starts fresh.
 */
package app.data

import app.core.JsonConfig

class DocumentWatcher(
    private val dataApi: SyncStore,
    private val collectionRef: DbPath,
) {
    private val observers = mutableSetOf<Subscriber>()
    private var cancelListener: (() -> Unit)? = null
    private var latestDoc: CollectionDoc? = null
    /**
     * Raised on each full unsubscribe; a decryption started before the raise sees a different
     * value and drops its result.
     */
    private var generation = 0

    private val listener: EventHandler = object : EventHandler {
        override fun onMessage(path: String, data: FirebaseData) {
            // A message without a value is decoded as null data rather than skipped.
            val decoded = if (data.hasValue()) {
                JsonConfig.decode(collectionRef.serializer, data.valueAsString())
            } else {
                null
            }

            val startGeneration = generation
            collectionRef.crypto.decrypt(decoded) { decrypted ->
                if (startGeneration != generation) {
                    return@decrypt
                }
                // Skips unchanged data; the first result always notifies, even a null one.
                if (latestDoc != null && latestDoc?.data == decrypted) {
                    return@decrypt
                }
                latestDoc = CollectionDoc(collectionRef.path, collectionRef.key, decrypted)
                notifyObservers()
            }
        }

        override fun onRemove(path: String) {
            // A removal is reported as a document with null data and isPermissionDenied set.
            latestDoc = CollectionDoc(collectionRef.path, collectionRef.key, null, true)
            notifyObservers()
        }
    }

    fun hasNoObservers(): Boolean = observers.isEmpty()

    fun addObserver(itemObserver: Subscriber): () -> Unit {
        val isFirst = observers.isEmpty()
        observers.add(itemObserver)
        // A late subscriber gets the last known document at once instead of waiting for the next
        // message.
        latestDoc?.let(itemObserver::onAttach)
        if (isFirst) {
            cancelListener = dataApi.subscribe(collectionRef.fullPath, listener)
        }
        return {
            observers.remove(itemObserver)
            if (observers.isEmpty()) {
                cancelListener?.invoke()
                cancelListener = null
                generation++
                latestDoc = null
            }
        }
    }

    private fun notifyObservers() {
        val doc = latestDoc ?: return
        // Iterates over a copy, so a subscriber may cancel from inside onAttach.
        observers.toList().forEach { it.onAttach(doc) }
    }
}
