/*
 * Composable that hands each element received from the channel to a suspend callback, collecting
 * through LifecycleChannels with the current lifecycle owner.
 */
package app.data2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import app.ui2.LifecycleChannels
import kotlinx.coroutines.channels.Channel

@Composable
fun <T> LaunchedEffectChannel(
    channel: Channel<T>,
    callback: suspend (T) -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner and the channel, so collection restarts when either one changes.
    LaunchedEffect(lifecycleOwner, channel) {
        LifecycleChannels.collect(channel, lifecycleOwner) {
            callback.invoke(it)
        }
    }
}
