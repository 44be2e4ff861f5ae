package app.gates

import androidx.lifecycle.SavedStateHandle
import kotlin.reflect.KProperty

class SavedStateProperty (private val savedStateHandle:SavedStateHandle)
{
    /**
     * The property name is the handle key, so same-named properties share one value.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = savedStateHandle.get<Any?>(property.name)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value:Any?)
    {
        savedStateHandle[property.name] = value
    }
}
