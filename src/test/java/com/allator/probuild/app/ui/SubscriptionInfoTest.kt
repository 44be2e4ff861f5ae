/*
 * Signs a new business up through MainActivity, then opens SubscriptionInfoActivity and reads the
 * single SubscriptionPreferencesFragment's preferences by key. It asserts the plan, the trial-end
 * title, zero days remaining and a visible manage entry.
 */
package com.allator.probuild.app.ui

import androidx.preference.Preference
import app.fragments.SubscriptionPreferencesFragment
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Subscription info shows a new business's plan and status, with the manage entry while nothing is paid. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class SubscriptionInfoTest {

    @Test
    fun infoShowsTheUnpaidPlan() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        // The built activity is discarded. Building it with the sign-up intent is what creates the
        // business before the info screen loads its subscription.
        Robolectric.buildActivity(MainActivity::class.java,
            LocalServices.newBusiness("2025551603", "Rita's Roofing", "Rita", "Moss")).setup()

        val activity = Robolectric.buildActivity(SubscriptionInfoActivity::class.java,
            SubscriptionInfoActivity.newIntent(app)).setup().visible().get()
        val info = activity.supportFragmentManager.fragments.filterIsInstance<SubscriptionPreferencesFragment>().single()
        // A missing key fails the test at the !! rather than in a later assertion.
        fun item(key: String) = info.findPreference<Preference>(key)!!
        // The summaries fill in after the screen is shown, so the assertions wait on the plan's
        // summary first.
        LocalServices.until { item("subscriptionType").summary != null }
        assertEquals("Basic plan", item("subscriptionType").summary)
        assertEquals(activity.getString(R.string.subscription_trial_end_title), item("subscriptionNextBill").title)
        assertEquals(activity.getString(R.string.days_remaining, "0"), item("subscriptionDaysRemaining").summary)
        assertTrue(item("subscriptionManage").isVisible)
    }
}
