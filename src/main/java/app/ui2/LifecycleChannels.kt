package app.ui2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Reads a channel only while the owner is at least started, so events sent while it is stopped
 * wait in the channel until it starts again.
 */
object LifecycleChannels {
    suspend fun <T> collect(
        channel: ReceiveChannel<T>,
        lifecycleOwner: LifecycleOwner,
        block: suspend (T) -> Unit
    ) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            for (item in channel) {
                block(item)
            }
        }
    }
}
