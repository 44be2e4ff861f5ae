package app.team

import app.crypto2.StringEncryptor

/**
 * One business of the signed-in phone in the team list: its logo (read with the team's encryptor),
 * its name and the user's name there; isCurrentUser marks the business in use.
 */
data class TeamListItemViewData(
    val loading: Boolean,
    val teamKey: String,
    val userKey: String,
    val logoPath: String,
    val teamName: String?,
    val userName: String?,
    val isCurrentUser: Boolean,
    val dataEncryptor: StringEncryptor,
)
