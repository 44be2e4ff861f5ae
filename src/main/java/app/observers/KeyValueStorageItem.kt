/*
 * Pairs a storage key with a stored value of any type, possibly null.
 */
package app.observers

data class KeyValueStorageItem(
    val ref: StorageKey,
    val value: Any?
)
