/*
 * Copies a User's team, user and device keys into an AppUser.
 */
package app.ui2

import app.user.AppUser
import com.allator.probuild.app.model.users.User

fun User.toKeys() : AppUser {
    return AppUser(
        teamKey = this.teamKey,
        userKey = this.userKey,
        deviceKey = this.deviceKey,
    )
}
