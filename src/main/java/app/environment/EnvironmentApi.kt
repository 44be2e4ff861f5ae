package app.environment

/**
 * Platform side of the environment: the Firebase project the app runs against, and an emulator
 * host that, when set, replaces the backend host.
 */
abstract class EnvironmentApi {
    abstract fun getEmulatorHost(): String?

    abstract val projectId2: String

    /**
     * The environment is named by the Firebase project id.
     */
    fun environmentName(): String = projectId2

    fun backendHostOverride(): String? = getEmulatorHost()
}
