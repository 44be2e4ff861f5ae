/*
 * Supplies session state to a subscriber as a single snapshot read from the current user session
 * and the app settings.
 */
package com.allator.probuild.app.common.model.api

import app.auth.LegacyAuthData
import app.session.SessionStateSource
import app.auth.UserKeyPair
import app.injection.AppSettings
import app.database.UserSessionManager
import com.allator.probuild.app.model.users.User

class AttachmentsController(
    private val users: UserSessionManager,
    private val appSettings: AppSettings
) : SessionStateSource() {
    override fun subscribe(
        onChange: (LegacyAuthData) -> Unit
    ): () -> Unit {
        // Called once, synchronously, so later changes are never reported; the second argument is
        // true only when syncToken is non-null and non-empty.
        onChange(
            LegacyAuthData(
                false,
                !appSettings.syncToken.isNullOrEmpty(),
                users.currentUser.deviceKey,
                (users.users as List<User>).map { UserKeyPair(it.teamKey, it.userKey) }
            )
        )
        // Nothing is registered, so the unsubscribe function does nothing.
        return {}
    }
}
