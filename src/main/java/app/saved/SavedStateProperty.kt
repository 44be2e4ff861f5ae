/*
 * A read-only String delegate that returns the fixed default when one is given. Otherwise it
 * returns the value saved under the property name. If nothing is saved yet, it stores the store's
 * databaseId, so later reads return that same id.
 */
package app.saved

import app.data.DataStore
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class SavedStateProperty(
    private val storage: SavedStateStorage,
    private val property: KProperty<*>,
    private val collectionStore: DataStore,
    private val defaultValue: String?,
) : ReadOnlyProperty<Any?, String> {
    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ): String = defaultValue ?: run {
        (storage.get(propertyKey()) as String?) ?: collectionStore.databaseId.also {
            storage.put(propertyKey(), it)
        }
    }
    private fun propertyKey(): String {
        return property.name
    }
}
