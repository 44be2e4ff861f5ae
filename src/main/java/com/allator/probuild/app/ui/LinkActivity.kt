package com.allator.probuild.app.ui

import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import dagger.hilt.android.AndroidEntryPoint
import app.database.Analytics
import app.database.UserSessionManager
import java.util.regex.Pattern
import javax.inject.Inject
import logging.Logger2

/**
 * An activity that handles invitation links.
 */
@AndroidEntryPoint
class LinkActivity : LinkActivityBase() {

    @Inject
    lateinit var users: UserSessionManager

    /**
     * matches() needs the whole path, so it must start with "/links/". Group 1 takes the rest,
     * slashes included, e.g. "/links/ab/c" gives "ab/c".
     */
    private val linkPattern: Pattern = Pattern.compile("/links/(.*)")

    /**
     * Switches to the user of the given team key or creates a new account with the given team key.
     */
    private fun handleTeamKey(teamKey: String) {
        // An existing session for this team key wins over creating an account.
        val user = users.findUser(teamKey, null)
        if (user != null) {
            // Switch to existing user.
            users.switchUser(user)
            startActivity(MainActivity.createIntentForTab(baseContext))
        } else if (users.currentUser != null) {
            // Create a new account.
            TaskStackBuilder.create(baseContext)
                .addNextIntent(MainActivity.createIntentForTab(baseContext))
                .addNextIntent(NewUserActivity.createIntentWithExtras(baseContext, teamKey, null, null, null))
                .startActivities()
        } else {
            // Create a new account without main activity being available in the back stack.
            startActivity(NewUserActivity.createIntentWithExtras(baseContext, teamKey, null, null, null))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Analytics.init(this)
        Analytics.logEvent("auth_option_deep_link_opened")

        // A missing data URI or path falls through to the log-and-finish branch.
        intent.data?.path?.let { linkPattern.matcher(it) }?.apply {
            if (matches()) {
                handleTeamKey(group(1))
                // Return here skips the failure log and finish() below.
                return
            }
        }
        Logger2.d(Exception("InvitationLinkError"), "Failed to parse invite link ${intent.data?.path}.")
        finish()
    }
}
