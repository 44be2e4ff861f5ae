/*
 * Supplies a new StoredProperty for each delegated property declared with it. Every delegate
 * receives the same storage, register flag, serializer and fallback.
 */
package app.saved

import kotlinx.serialization.KSerializer
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class StoredPropertyProvider(
  private val storage: SavedStateStorage,
  private val register: Boolean,
  private val serializer: KSerializer<Any?>,
  private val notSetFallback: () -> Any?
) : PropertyDelegateProvider<Any?, ReadWriteProperty<Any?, Any?>> {

  override fun provideDelegate(thisRef: Any?, property: KProperty<*>): ReadWriteProperty<Any?, Any?> {
    // The owning object, thisRef, fills the defaultValue slot.
    return StoredProperty(storage, register, serializer, notSetFallback, thisRef, property)
  }
}
