/*
 * Checks the invite link route from end to end: the portal URL comes from EnvironmentConfig, a
 * browsable VIEW intent limited to this package is resolved against the manifest, and LinkActivity
 * is started with the link. Its next started activity must be NewUserActivity, carrying the key
 * from the path's last segment.
 */
package com.allator.probuild.app.ui

import android.content.Intent
import android.net.Uri
import app.environment.EnvironmentApi
import app.environment.EnvironmentConfig
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An invite link (the portal's /links/<key>, as UserInviteViewModel builds it) opens LinkActivity through the
 * manifest's https filter, which hands the team key to the sign-in; other hosts and paths don't reach the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class LinkActivityTest {

    @Test
    fun inviteLinkOpensSignInWithTheTeamKey() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        // With no emulator host and the project id from resources, getPortalUrl gives the same
        // portal base that the manifest filter expects.
        val portalUrl = EnvironmentConfig(object : EnvironmentApi() {
            override fun getEmulatorHost(): String? = null
            override val projectId2 = app.getString(R.string.project_id)
        }).getPortalUrl()
        // CATEGORY_BROWSABLE and setPackage make the resolution consider only this app's browsable
        // filters, as a link opened from a browser would.
        fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val link = view("$portalUrl/links/team9")
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(LinkActivity::class.java.name, target)
        // A foreign host and a path other than /links both resolve to nothing, so the filter
        // matches only the portal's links path.
        assertNull(app.packageManager.resolveActivity(view("https://jobsite.example/links/team9"), 0))
        assertNull(app.packageManager.resolveActivity(view("$portalUrl/teams/team9"), 0))

        Robolectric.buildActivity(LinkActivity::class.java, link).setup()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(NewUserActivity::class.java.name, next.component!!.className)
        // The last path segment, team9, reaches NewUserActivity as EXTRA_REQUESTED_TEAM_KEY.
        assertEquals("team9", next.getStringExtra("EXTRA_REQUESTED_TEAM_KEY"))
    }
}
