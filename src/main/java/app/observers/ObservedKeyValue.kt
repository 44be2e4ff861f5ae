/*
 * Fans out a single SettingsStore subscription for one key to many callbacks. The first
 * addObserver subscribes, and the last removal unsubscribes and forgets the value. Values from the
 * store and from updateValue both go into cachedItem and are pushed to every observer.
 */
package app.observers

import app.prefs.SettingsStore
import app.prefs.ValueListener

/**
 *	Shares one storage subscription for a key among all observers and keeps the last seen value
 */
class ObservedKeyValue(
    private val keyValueStorageApi: SettingsStore,
    private val key: String
) {

    private var unsubscribe: (() -> Unit)? = null

    /**
     * Wrapping the value lets null mean nothing seen yet, while Item(null) means the key holds
     * null.
     */
    private var cachedItem: Item? = null

    private val listener = object : ValueListener {
        override fun onValue(s: String?) {
            // Store values equal to the cache are dropped, so an echo of a value already set
            // through updateValue does not notify twice.
            if (cachedItem != null && cachedItem?.value == s)
                return
            cachedItem = Item(value = s)
            notifyObservers()
        }
    }

    private val observers = mutableSetOf<(String?) -> Unit>()

    fun hasNoObservers(): Boolean = observers.isEmpty()

    fun addObserver(
        onChange: (String?) -> Unit
    ): () -> Unit {
        val shouldSubscribe = observers.isEmpty()
        observers.add(onChange)
        // A new observer gets the cached value at once, before any store callback.
        cachedItem?.let { onChange(it.value) }
        if (shouldSubscribe) {
            unsubscribe = keyValueStorageApi.observeValue(key, listener)
        }
        return {
            removeObserver(onChange)
        }
    }

    fun updateValue(s: String?) {
        cachedItem = Item(value = s)
        notifyObservers()
    }

    private fun notifyObservers() {
        cachedItem?.let { item ->
            observers.toList().forEach {
                it(item.value)
            }
        }
    }

    private fun removeObserver(onChange: (String?) -> Unit) {
        observers.remove(onChange)
        if (observers.isEmpty()) {
            unsubscribe?.invoke()
            unsubscribe = null
            // Clearing the cache keeps a later first observer from receiving a stale value.
            cachedItem = null
        }
    }

    private data class Item(
        val value: String?
    )
}
