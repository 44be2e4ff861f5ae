/*
 * Passes one value between fragments through FragmentManager results, using the given fragment
 * class name as the request key. publish stores the value under the runtime subclass name. observe
 * registers a listener bound to the lifecycle owner and sends each result through dispatch, which
 * reads it back with the subclass's readValue.
 */
package app.lifecycle2

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import kotlin.reflect.KClass

abstract class FragmentResultChannel(fragmentClass: KClass<*>) {

    companion object {
        private fun dispatch(channel: FragmentResultChannel, callback: (Any) -> Unit, requestKey: String, bundle: Bundle) {
            if (channel.requestKey != requestKey) return
            // Ignores results from another channel subclass that shares this request key.
            if (bundle.containsKey(channel.javaClass.name).not()) return

            // A null read skips the callback.
            channel.readValue(channel.javaClass.name, bundle)?.let {
                callback(it)
            }
        }
    }

    private val requestKey = fragmentClass.java.name

    fun observe(fragmentManager: FragmentManager, lifecycleOwner: LifecycleOwner, callback: (Any) -> Unit): Unit {
        fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { resultKey, bundle ->
            FragmentResultChannel.dispatch(channel = this, callback, resultKey, bundle)
        }
    }

    fun publish(fragmentManager: FragmentManager, value: Any?): Unit {
        fragmentManager.setFragmentResult(requestKey, bundleOf(javaClass.name to value))
    }

    protected abstract fun readValue(key: String, bundle: Bundle): Any?
}
