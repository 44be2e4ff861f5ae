package app.injection

import com.allator.probuild.app.AppContext

/**
 * Sets the app-wide parts going once per process. AppContext runs its injected instance from
 * onCreate; the static form, which MainActivity calls as well, runs that same instance again,
 * and a repeated call does nothing.
 */
interface AppInitializer {
    fun initialize()

    companion object {
        fun initialize() {
            AppContext.instance.appInitializer.initialize()
        }
    }
}
