/*
 * Adapts a coroutine Deferred into a Guava ListenableFuture that completes once the Deferred
 * finishes: cancellation gives a cancelled future, any other failure an exceptional one, and
 * success the completed value.
 */
package app.concurrent

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

public fun Deferred<*>.asListenableFuture(debugTag: Any? = "Deferred.asListenableFuture"): ListenableFuture<Any> {
    return CallbackToFutureAdapter.getFuture { completer ->
        this.invokeOnCompletion {
            if (it != null) {
                when (it) {
                    is CancellationException -> {
                        completer.setCancelled()
                    }

                    else -> {
                        completer.setException(
                                it,
                        )
                    }
                }
            } else {
                completer.set(
                        this.getCompleted(),
                )
            }
        }

        // The resolver's return value serves only as a debug label in the future's string form.
        debugTag
    }
}
