/*
 * Runs delayed callbacks on Dispatchers.Default, tied to a lifecycle: onStart opens a fresh scope,
 * and onStop or onDestroy cancels its job, which also cancels every callback still pending from
 * scheduleAfter.
 */
package scheduling

import app.core.Logger2
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LifecycleScheduler(
    private val lifecycle: Lifecycle
) {
    private var job: Job? = null
    private var scope: CoroutineScope? = null

    init {
        lifecycle.addObserver(object : LifecycleObserver {
            override fun onStart() {
                // A SupervisorJob keeps one failing callback from cancelling the others in the
                // same scope.
                job = SupervisorJob()
                scope = CoroutineScope(Dispatchers.Default + job!!)
            }

            override fun onStop() {
                clear()
            }

            override fun onDestroy() {
                clear()
            }

            private fun clear() {
                job?.cancel()
                job = null
                scope = null
            }
        })
    }

    fun scheduleAfter(
        delayMillis: Long,
        completion: () -> Unit
    ): () -> Unit {
        // Read once into a local so that a concurrent clear cannot null it between the check and
        // the launch.
        val scope = this.scope

        if (scope == null) {
            Logger2.error(
                "Attempt to schedule work when lifecycle is inactive.",
                throwable = Exception("NoActiveScopeExists")
            )
            // Since it cannot be scheduled the scheduler will return a function that does nothing
            return { }
        }

        // Calling the returned function before the delay ends means completion never runs; calling
        // it afterwards has no effect.
        val job = scope.launch {
            delay(delayMillis)
            completion()
        }

        // The returned function cancels the scheduled work.
        return job::cancel
    }
}
