/*
 * Wraps SettingsStore with suspending one-shot reads and writes and with lifecycle-bound
 * observation. getString subscribes, takes the first value delivered and unsubscribes. The setters
 * save the value and also push it to the shared ObservedKeyValue for that key, so observers see it
 * without waiting for the store. Each observe call registers a LifecycleObserver that joins the
 * shared entry on onStart and leaves it on onStop.
 */
package app.observers

import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.prefs.SettingsStore
import app.prefs.ValueListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 *	Key value store whose observers are attached and detached along with a [Lifecycle]
 */
class ReactiveKeyValueStore(private val keyValueStorageApi: SettingsStore, private val lifecycle: Lifecycle) {

    /**
     * There is one shared entry per key name, present only while some started observer uses it.
     */
    private val observers = mutableMapOf<String, ObservedKeyValue>()

    suspend fun getString(key: StorageKey): String? {
        return suspendCoroutine { continuation ->
            var unsubscribe: (() -> Unit)? = null
            var value: String? = null
            // This is set when the value arrives inside observeValue, before unsubscribe has been
            // assigned.
            var isReturned = false
            unsubscribe = keyValueStorageApi.observeValue(key.name, object : ValueListener {
                override fun onValue(s: String?) {
                    //	The callback may run before observeValue has returned its unsubscribe function
                    val localUnsubscribe = unsubscribe
                    if (localUnsubscribe == null) {
                        isReturned = true
                        value = s
                    } else {
                        localUnsubscribe()
                        // A later callback then finds null and only records the value, so the
                        // continuation resumes once.
                        unsubscribe = null
                        continuation.resume(s)
                    }
                }
            })
            //	If callback is synchronous
            if (isReturned) {
                // Now that observeValue has returned, the subscription can be released.
                unsubscribe?.invoke()
                unsubscribe = null
                continuation.resume(value)
            }
        }
    }

    suspend fun getBoolean(key: StorageKey): Boolean? {
        // toBoolean gives true only for "true", ignoring case. "yes" becomes false, and null stays
        // null.
        return getString(key)?.toBoolean()
    }

    fun observeString(ref: StorageKey, observer: StorageObserver): () -> Unit {
        return addObserver(ref.name) { s ->
            notifyString(observer, ref, s)
        }
    }

    fun observeBoolean(ref: StorageKey, observer: StorageObserver): () -> Unit {
        return addObserver(ref.name) { s ->
            notifyBoolean(observer, ref, s)
        }
    }

    suspend fun setString(key: StorageKey, value: String) {
        suspendCoroutine { continuation ->
            putString(key, value) {
                continuation.resume(Unit)
            }
        }
    }

    suspend fun setBoolean(key: StorageKey, value: Boolean) {
        suspendCoroutine { continuation ->
            putBoolean(key, value) {
                continuation.resume(Unit)
            }
        }
    }

    private fun notifyBoolean(observer: StorageObserver, key: StorageKey, s: String?) {
        observer.onItemChanged(KeyValueStorageItem(key, s?.toBoolean()))
    }

    private fun notifyString(observer: StorageObserver, key: StorageKey, s: String?) {
        observer.onItemChanged(KeyValueStorageItem(key, s))
    }

    private fun addObserver(
        key: String,
        onChange: (String?) -> Unit
    ): () -> Unit {
        val observer = object : LifecycleObserver {

            private var unsubscribe: (() -> Unit)? = null

            override fun onCreate() {

            }

            override fun onStart() {
                // The shared entry is created lazily on the first start for this key.
                val keyValue = observers[key] ?: ObservedKeyValue(
                    keyValueStorageApi = keyValueStorageApi,
                    key = key
                ).also {
                    observers[key] = it
                }
                // If a value is already cached, onChange receives it immediately.
                unsubscribe = keyValue.addObserver(onChange)
            }

            override fun onStop() {
                unsubscribe?.invoke()
                unsubscribe = null
                val keyValue = observers[key]
                // The entry has already unsubscribed from the store when its last observer left,
                // so only the map entry remains to drop.
                if (keyValue?.hasNoObservers() == true) {
                    observers.remove(key)
                }
            }
        }
        lifecycle.addObserver(observer)
        return {
            removeLifecycleObserver(observer)
        }
    }

    private fun removeLifecycleObserver(observer: LifecycleObserver) {
        lifecycle.removeObserver(observer)
    }

    private fun putString(key: StorageKey, value: String, function: () -> Unit) {
        keyValueStorageApi.saveValue(
            key = key.name,
            value = value,
            callback = function
        )
        // Pushed without waiting for the save callback. For example, setBoolean(k, true) caches
        // "true" at once, and the store's later "true" is ignored as a duplicate.
        observers[key.name]?.updateValue(value)
    }

    private fun putBoolean(key: StorageKey, value: Boolean, function: () -> Unit) {
        // "true" or "false" converts back with toBoolean in getBoolean and notifyBoolean.
        val stringValue = value.toString()
        keyValueStorageApi.saveValue(
            key = key.name,
            value = stringValue,
            callback = function
        )
        observers[key.name]?.updateValue(stringValue)
    }

}
