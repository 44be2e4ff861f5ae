/*
 * Reads a channel's published result back out of the bundle as a Boolean.
 */
package app.lifecycle2

import android.os.Bundle
import kotlin.reflect.KClass

class BooleanResultChannel(fragmentClass: KClass<*>) : FragmentResultChannel(fragmentClass) {

    override fun readValue(key: String, bundle: Bundle): Boolean {
        return bundle.getBoolean(key)
    }
}
