/*
 * Keeps one pending timeout runnable per StartStopToken in a lock-guarded map, so cancel can hand
 * the scheduler the exact runnable that schedule gave it. Calling cancel for a token that was
 * never scheduled does nothing.
 */
package app.work.scheduling

import androidx.work.RunnableScheduler
import androidx.work.WorkInfo
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

/**
 * Runs launcher.stopWork for a token after delayMillis, which defaults to 90 minutes (5,400,000 ms),
 * unless the token is cancelled first.
 */
internal class DelayedWorkTracker(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90)
) {
    private val lock = Any()
    private val runnables = mutableMapOf<StartStopToken, Runnable>()

    fun schedule(token: StartStopToken) {
        val runnable = Runnable { launcher.stopWork(token, WorkInfo.STOP_REASON_TIMEOUT) }
        synchronized(lock) {
            // The map entry is written before the delay is scheduled, so a cancel that follows
            // right away still finds it.
            runnables.put(token, runnable)
        }
        runnableScheduler.scheduleWithDelay(delayMillis, runnable)
    }

    fun cancel(token: StartStopToken) {
        val runnable = synchronized(lock) {
            runnables.remove(token)
        }
        // The scheduler call runs outside the lock, and a repeated cancel finds no entry, so it is
        // a no-op.
        runnable?.let { runnableScheduler.cancel(it) }
    }
}
