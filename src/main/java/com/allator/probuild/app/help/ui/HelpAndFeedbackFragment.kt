/*
 * Builds the support contact content and shows it through a Compose screen inside the app theme.
 * buildContent reads the lateinit users and appSettings, so they must be set before onCreateView
 * runs; reading either earlier throws UninitializedPropertyAccessException.
 */
package com.allator.probuild.app.help.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.data2.ProbuildTheme
import app.database.UserSessionManager
import app.help.data.HelpContent
import app.help.ui.HelpAndFeedbackScreen
import app.injection.AppSettings
import com.allator.probuild.R

/**
 * The help graph's start screen: support's phone, email and website. The email's subject carries
 * the app version and the signed-in "teamKey/userKey", as the older help screen built it.
 */
class HelpAndFeedbackFragment : Hilt_HelpAndFeedbackFragment() {

    lateinit var users: UserSessionManager

    lateinit var appSettings: AppSettings

    private fun buildContent(): HelpContent {
        val user = users.currentUser
        // With nobody signed in, the subject's identifier slot gets an empty string and the
        // subject carries only the version.
        val identifier = if (user != null) "${user.teamKey}/${user.userKey}" else ""
        val subject = getString(R.string.help_email_default_subject, appSettings.versionName, identifier)
        // Phone and email become tel: and mailto: URIs. Only the subject goes through Uri.encode,
        // so its spaces and the slash in "team/user" are escaped in the mailto query.
        return HelpContent(
            title = getString(R.string.help_title),
            phone = "tel:" + getString(R.string.support_phone_number),
            email = "mailto:" + getString(R.string.support_email_address) + "?subject=" + Uri.encode(subject),
            website = getString(R.string.support_website),
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The content is built once per view, so a change of signed-in user shows only after the
        // view is recreated.
        val content = buildContent()
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@HelpAndFeedbackFragment, null) {
                    HelpAndFeedbackScreen(content)
                }
            }
        }
    }
}
