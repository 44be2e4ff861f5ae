/*
 * Reads a channel result as a Serializable stored under this class's name, the key publish writes.
 */
package app.lifecycle2

import android.os.Bundle
import java.io.Serializable
import kotlin.reflect.KClass

class SerializableResultChannel(fragmentClass: KClass<*>) : FragmentResultChannel(fragmentClass) {

    override fun readValue(key: String, bundle: Bundle): Serializable? {
        return bundle.getSerializable(SerializableResultChannel::class.java.name)
    }
}
