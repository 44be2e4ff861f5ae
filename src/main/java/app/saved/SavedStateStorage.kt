/*
 * Binds a SavedStateRegistry to one ResourceKey and collects the registered Cache delegates, so
 * that reset and hasChanges act on all of them at once. Delegates call notifyChange after a write.
 */
package app.saved

internal class SavedStateStorage(
    private val savedState: SavedStateRegistry,
    private val reference: ResourceKey,
    val notifyChange: () -> Unit
) {
    private val statefuls = mutableListOf<Cache>()

    fun reset() {
        statefuls.forEach { it.clear() }
        notifyChange()
    }
    fun contains(key: String): Boolean {
        return savedState.contains(reference, key)
    }
    fun get(key: String): Any? {
        return savedState.get(reference, key)
    }
    fun hasChanges(): Boolean {
        // A Cache's isEmpty is true when its stored value differs from the fallback, so any such
        // delegate counts as a change.
        return statefuls.any { it.isEmpty() }
    }
    fun put(key: String, value: Any?) {
        savedState.set(reference, key, value)
    }
    fun register(stateful: Cache) {
        statefuls += stateful
    }
    fun remove(key: String, ) {
        savedState.remove(reference, key)
    }
}
