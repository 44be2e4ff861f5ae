package app.saved

import xb.b_2
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StoredPropertyProvider(
  private val storage: SavedStateStorage,
  private val register: Boolean,
  private val serializer: b_2<Any?>,
  private val notSetFallback: () -> Any?
) : PropertyDelegateProvider<Any?, ReadWriteProperty<Any?, Any?>> {

  override fun provideDelegate(thisRef: Any?, property: KProperty<*>): ReadWriteProperty<Any?, Any?> {
    // Called once per delegated property; entries are keyed by property name, so equally named
    // properties share one entry.
    return StoredProperty(storage, register, serializer, notSetFallback, thisRef, property)
  }
}
