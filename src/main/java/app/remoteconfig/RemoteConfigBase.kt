package app.remoteconfig

/**
 * Platform side of remote configuration.
 */
abstract class RemoteConfigBase {
    abstract fun getRemoteString(key: String): String

    abstract fun fetchRemoteConfig(completion: (Boolean) -> Unit)
}
