/*
 * Property delegate that keeps one value as JSON text in SavedStateStorage, stored under the
 * property's name. Reads decode the stored text, and writes encode the value using the given
 * serializer. A value equal to notSetFallback() is stored as an absent entry, and reading an
 * absent entry returns notSetFallback(). Writes that change the value call notifyChange.
 */
package app.saved

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class StoredProperty(
  private val storage: SavedStateStorage,
  register: Boolean,
  private val serializer: KSerializer<Any?>,
  private val notSetFallback: () -> Any?,
  private val defaultValue: Any?,
  private val property: KProperty<*>
) : Cache, ReadWriteProperty<Any?, Any?> {

  private val propertyName: String
    get() = property.name

  override fun isEmpty(): Boolean {
    // Returns true only when an entry exists and decodes to something other than notSetFallback();
    // defaultValue is passed only as the unused thisRef.
    return storage.contains(propertyName) && getValue(defaultValue, property) != notSetFallback()
  }

  override fun clear() {
    storage.remove(propertyName)
  }

  override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
    return if (storage.contains(propertyName)) {
      // The stored entry must be a non-null String, or this step throws.
      val s = storage.get(propertyName) ?: error("Unexpectedly found null")
      Json.decodeFromString(serializer, s as String)
    } else notSetFallback()
  }

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
    val savedState = Json.encodeToString(serializer, value)
    // Compared against the old value before storage is touched, so the change check reflects the
    // previous state.
    val changed = getValue(thisRef, property) != value
    if (value == notSetFallback()) {
      storage.remove(propertyName)
    } else {
      storage.put(propertyName, savedState)
    }
    if (changed) {
      storage.notifyChange()
    }
  }

  init {
    if (register) storage.register(this)
  }
}
