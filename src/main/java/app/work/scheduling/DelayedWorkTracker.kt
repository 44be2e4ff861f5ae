package app.work.scheduling

import androidx.work.impl.A_2
import androidx.work.impl.O_2
import app.scheduler.RunnableScheduler
import java.util.concurrent.TimeUnit

/**
 * Runs launcher.d for a token after delayMillis, which defaults to 90 minutes (5,400,000 ms),
 * unless the token is cancelled first.
 */
internal class DelayedWorkTracker(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: O_2,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90)
) {
    private val lock = Any()
    private val runnables = mutableMapOf<A_2, Runnable>()

    fun schedule(token: A_2) {
        val r = Runnable { launcher.d(token, 3) }
        synchronized(lock) {
            runnables.put(token, r)
        }
        runnableScheduler.scheduleWithDelay(delayMillis, r)
    }

    fun cancel(token: A_2) {
        val r = synchronized(lock) {
            runnables.remove(token)
        }
        // Cancelling a token that was never scheduled, or was already cancelled, does nothing.
        r?.let { runnableScheduler.cancel(it) }
    }
}
