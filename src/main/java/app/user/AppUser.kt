package app.user

/**
 * The signed-in user as the screens see it: team, user and device keys.
 */
data class AppUser(
    val teamKey: String,
    val userKey: String,
    val deviceKey: String? = null,
)
