package app.auth

import app.session.SessionStateSource
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver

/**
 * Keeps a legacy auth listener registered only while a [Lifecycle] is started.
 */
class LifecycleAuthObserver(
    private val legacyAuthApi: SessionStateSource,
) {
    /**
     * Registers [onChange] as a legacy auth listener while the owner's lifecycle
     * is started; it is released on stop or destroy.
     */
    fun bindLifecycle(
        lifecycle: Lifecycle,
        onChange: SessionStateChangeListener,
    ) {
        lifecycle.addObserver(
            object : LifecycleObserver {
                // Null while no listener is registered.
                private var unregister: (() -> Unit)? = null

                /**
                 * Hooks the legacy listener when the bound owner starts.
                 */
                override fun onStart() {
                    // Each start registers afresh; the returned handle removes only this
                    // registration.
                    unregister = legacyAuthApi.subscribe(onChange)
                }

                /**
                 * Unhooks the legacy listener when the bound owner stops.
                 */
                override fun onStop() {
                    unregister?.invoke()
                    // Clearing the handle keeps a later onDestroy from unregistering twice.
                    unregister = null
                }

                /**
                 * Ensures the legacy listener is removed even if the owner is destroyed while active.
                 */
                override fun onDestroy() {
                    unregister?.invoke()
                    unregister = null
                }
            },
        )
    }
}
