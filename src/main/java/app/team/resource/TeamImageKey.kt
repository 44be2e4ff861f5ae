/*
 * Team image keys: a fixed logo key, or "avatar_" plus a user key.
 */
package app.team.resource

sealed class TeamImageKey(val key: String) {
    data object Logo : TeamImageKey("logo")
    class Avatar(private val userKey: String) : TeamImageKey("avatar_$userKey")
}
