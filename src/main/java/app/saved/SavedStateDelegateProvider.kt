/*
 * Gives each delegated property its own SavedStateProperty, so the property's name becomes its
 * storage key. The key passed in here is a fixed value that overrides whatever is stored.
 */
package app.saved

import app.data.DataStore
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegateProvider(
    private val storage: SavedStateStorage,
    private val collectionStore: DataStore,
    private val key: String?,
) : PropertyDelegateProvider<Any?, ReadOnlyProperty<Any?, String>> {
    override fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>,
    ): ReadOnlyProperty<Any?, String> {
        return SavedStateProperty(
            storage,
            property,
            collectionStore,
            key
        )
    }
}
