/*
 * Invite screen data: invitee name and phone, team name, optional link, and SMS availability.
 */
package app.phonechange

data class UserInviteResult(
    val invitedUserName: String,
    val inviteLink: String?,
    val hasAttemptedToSendOrShare: Boolean,
    val invitedUserFormattedPhoneNumber: String,
    val teamName: String,
    val canSendSms: Boolean,
)
