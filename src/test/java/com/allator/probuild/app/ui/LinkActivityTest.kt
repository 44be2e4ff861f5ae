package com.allator.probuild.app.ui

import android.content.Intent
import android.net.Uri
import com.allator.probuild.LocalServices
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An invite link opens LinkActivity (the manifest's https filter), which hands the team key to the sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class LinkActivityTest {

    @Test
    fun inviteLinkOpensSignInWithTheTeamKey() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://jobsite.example/links/team9"))
            .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(LinkActivity::class.java.name, target)

        Robolectric.buildActivity(LinkActivity::class.java, link).setup()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(NewUserActivity::class.java.name, next.component!!.className)
        assertEquals("team9", next.getStringExtra("EXTRA_REQUESTED_TEAM_KEY"))
    }
}
