package app.injection

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The sync engine that AppModule builds: initializes the user sessions, the pending workflows,
 * the file storage, the database connection and the notification channels, in that order, once.
 * While the process is in the foreground (from the process lifecycle) each of them may hold a
 * hook, taken from getCleanup() on start and run on stop.
 */
class AppInitializer2(
    private val lifecycleOwner: LifecycleOwner,
    users: ConnectionLifecycle,
    workflows: ConnectionLifecycle,
    bareStorage: ConnectionLifecycle,
    databaseConnection: ConnectionLifecycle,
    notifications: ConnectionLifecycle,
) : AppInitializer, DefaultLifecycleObserver {

    private val parts = listOf(users, workflows, bareStorage, databaseConnection, notifications)

    private val cleanups = mutableListOf<Function0<*>>()

    private var initialized = false

    override fun initialize() {
        if (initialized) return
        initialized = true
        parts.forEach { it.initialize() }
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        parts.forEach { part -> part.cleanup?.let { cleanups += it } }
    }

    override fun onStop(owner: LifecycleOwner) {
        cleanups.forEach { it.invoke() }
        cleanups.clear()
    }
}
