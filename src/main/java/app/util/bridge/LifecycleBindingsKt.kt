package app.util.bridge

import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver

/**
 * Binds [onActive] to this [Lifecycle]:
 * - When the lifecycle **starts**, [onActive] runs and the cleanup it returns is kept
 * - When the lifecycle **stops** or is **destroyed**, the kept cleanup runs
 * - When the returned "off" function is called, the kept cleanup runs as well
 *
 * @param onActive Runs when the lifecycle starts. It should return a cleanup function.
 * @return An "off" function that removes the observer and runs the latest active cleanup immediately.
 *
 * Example Usage:
 * ```
 * val off: () -> Unit = lifecycle.bindOnActive {
 *     val sub = flow.onEach { /* ... */ }.launchIn(lifecycleScope)
 *     return@bindOnActive { sub.cancel() }       // cleanup on stop/off
 * }
 * ```
 */
fun Lifecycle.bindOnActive(onActive: () -> (() -> Unit)): () -> Unit {
    // Cleanup from the latest start. It is cleared after running, so stop, destroy and off never
    // run the same cleanup twice.
    var lastCleanup: (() -> Unit)? = null

    val obs = object : LifecycleObserver {
        override fun onStop() {
            lastCleanup?.invoke()
            lastCleanup = null
        }

        override fun onStart() {
            // A second start without a stop overwrites the earlier cleanup, which then never runs.
            lastCleanup = onActive()
        }

        override fun onDestroy() {
            lastCleanup?.invoke()
            lastCleanup = null
        }
    }
    this.addObserver(obs)
    // The observer is removed first so no later start can call onActive after off.
    return {
        this.removeObserver(obs)
        lastCleanup?.invoke()
        lastCleanup = null
    }
}

// --- Convenience "onInactive" binder ---

/**
 * Runs [onInactive] whenever the lifecycle stops or is destroyed.
 *
 * @return An "off" function that removes the observer immediately.
 */
fun Lifecycle.bindOnInactive(onInactive: () -> Unit): () -> Unit {
    // Runs on both stop and destroy, so a stop followed by destroy calls onInactive twice.
    val obs = object : LifecycleObserver {
        override fun onStop() {
            onInactive()
        }

        override fun onStart() {
            // Nothing to do when the lifecycle starts
        }

        override fun onDestroy() {
            onInactive()
        }
    }
    this.addObserver(obs)
    // Unlike the off from bindOnActive, this does not call the callback.
    return {
        this.removeObserver(obs)
    }
}
