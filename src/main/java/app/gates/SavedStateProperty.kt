/*
 * Delegates a property to the SavedStateHandle, keyed by the property's name, so equal names share
 * one saved entry.
 */
package app.gates

import androidx.lifecycle.SavedStateHandle
import kotlin.reflect.KProperty

class SavedStateProperty<T> (private val savedStateHandle:SavedStateHandle)
{
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = savedStateHandle.get<T>(property.name)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?)
    {
        savedStateHandle[property.name] = value
    }
}
