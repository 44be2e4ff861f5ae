/*
 * A read-write delegate that keeps one value under its property name, with the fallback used
 * whenever nothing is stored. Setting a value equal to the fallback removes the key, so only
 * values that differ from the fallback stay stored.
 */
package app.saved

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateValue<T>(
    private val storage: SavedStateStorage,
    register: Boolean,
    private val notSetFallback: () -> T?,
    private val thisRef: Any?,
    private val property: KProperty<*>,
) : Cache, ReadWriteProperty<Any?, T?> {
    init {
        // Registering lets SavedStateStorage.reset clear this value and lets hasChanges inspect
        // it.
        if (register) storage.register(this)
    }
    private fun key(): String {
        return property.name
    }
    // True when a value is stored that differs from the fallback.
    override fun isEmpty(): Boolean = storage.contains(key()) && getValue(thisRef, property) != notSetFallback()
    override fun clear() = storage.remove(key())

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return if (storage.contains(key())) storage.get(key()) as T? else notSetFallback()
    }

    override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: T?,
    ) {
        // The old value is read before the write, so a notification happens only on a real change.
        // For example, with fallback 0 and stored 5, setting 0 removes the key and notifies.
        val changed = getValue(thisRef, property) != value
        if (value == notSetFallback()) {
            storage.remove(key())
        } else {
            storage.put(key(), value)
        }
        if (changed) {
            storage.notifyChange()
        }
    }

}
