package app.prefs

import app.observers.StorageKey

/**
 * Base class for storage operations.
 */
abstract class SettingsStore {

    /**
     * Storage keys.
     */
    companion object Keys {
        /**
         * Evaluated once, when Keys is first accessed, and shared by every subclass, so all stores
         * use the same key strings for these three entries.
         */
        val primaryKey = StorageKey.AuthDeviceKey.name
        val secondaryKey = StorageKey.AuthUserKey.name
        val tertiaryKey = StorageKey.AuthDeviceToken.name
    }

    /**
     * Observes a value from storage.
     *
     * @param key The key to observe
     * @param listener The listener to notify when value changes
     * @return A function to remove the observation
     */
    abstract fun observeValue(key: String, listener: ValueListener): () -> Unit

    /**
     * Saves a value to storage.
     *
     * @param key The key to save
     * @param value The value to save
     * @param callback Callback when save completes
     */
    abstract fun saveValue(key: String, value: String, callback: () -> Unit)
}
