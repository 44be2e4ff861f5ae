/*
 * Creates one SavedStateValue per delegated property and passes it the owner and the property, so
 * the delegate is keyed by the property name. autoSave becomes the register flag, which decides
 * whether reset and hasChanges reach the delegate.
 */
package app.saved

import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateValueProvider<T>(
    private val storage: SavedStateStorage,
    private val autoSave: Boolean,
    private val notSetFallback: () -> T?,
) :
    PropertyDelegateProvider<Any?, ReadWriteProperty<Any?, T?>> {

    override fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>,
    ): ReadWriteProperty<Any?, T?> {
        return SavedStateValue(
            storage,
            autoSave,
            notSetFallback,
            thisRef,
            property,
        )
    }
}
