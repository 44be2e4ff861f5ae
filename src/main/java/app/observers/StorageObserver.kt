package app.observers

/**
 * Told each value a [ReactiveKeyValueStore] key takes.
 */
interface StorageObserver {
    fun onItemChanged(item: KeyValueStorageItem)
}
