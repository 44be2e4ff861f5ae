/*
 * A snapshot of one user's profile: names, raw and formatted phone, role, country code, avatar
 * summary, and whether it is the current user.
 */
package app.phonechange

import app.files.FileSummaryResult
import app.roles.Role as Role2

data class UserDetailsResult(
    val firstName: String?,
    val lastName: String?,
    val phoneNumber: String?,
    val formattedPhoneNumber: String?,
    val fullName: String?,
    val role: Role2?,
    val countryCode: String?,
    val publicSecret: String?,
    val isMe: Boolean,
    val avatarFileSummary: FileSummaryResult?,
)
