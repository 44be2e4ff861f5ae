/*
 * Reads a channel result as a Parcelable stored under this class's name, the key publish writes.
 */
package app.lifecycle2

import android.os.Bundle
import android.os.Parcelable
import kotlin.reflect.KClass

class ParcelableResultChannel(fragmentClass: KClass<*>) : FragmentResultChannel(fragmentClass) {

    override fun readValue(key: String, bundle: Bundle): Parcelable? {
        return bundle.getParcelable(ParcelableResultChannel::class.java.name)
    }
}
