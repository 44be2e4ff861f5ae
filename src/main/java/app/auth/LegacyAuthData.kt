package app.auth

/**
 * What the legacy (device token) sign-in knows: whether the user is a support agent, whether a
 * sync token is stored, this device's key and the signed-in users.
 */
data class LegacyAuthData(
    val isSupportAgent: Boolean,
    val hasSyncToken: Boolean,
    val deviceKey: String?,
    val users: List<UserKeyPair>,
)

/**
 * One signed-in user, by team and user key.
 */
data class UserKeyPair(val teamKey: String?, val userKey: String?)

typealias SessionStateChangeListener = (LegacyAuthData) -> Unit
