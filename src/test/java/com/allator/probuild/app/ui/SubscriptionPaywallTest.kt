/*
 * Opens the paywall for a newly signed-up business and drives its SubscriptionFragment through the
 * ProgressFormBinding3 views. The first case waits for store prices on both buttons and clicks the
 * second button. A Timber tree collects every log message, and the case waits for the
 * refused-purchase message and checks that no dialog fragment appeared. The second case clicks the
 * action button, waits for the acknowledgement dialog, confirms it and expects the paywall to
 * finish.
 */
package com.allator.probuild.app.ui

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialog.AcknowledgeDialogFragment
import app.databinding.ProgressFormBinding3
import app.fragments.SubscriptionFragment
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import localdevice.PlayBillingStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import timber.log.Timber

/**
 * The paywall lists the pro plans with the store's prices (the real billing library over the Play Store's
 * stand-in), and a purchase ends unpaid: the store refuses it and the code logs its own failure message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class SubscriptionPaywallTest {

    /** A new business's owner, signed up through the screens, opens the paywall. */
    private fun openPaywall(phone: String, business: String, firstName: String, lastName: String): SubscriptionPaywallActivity {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        // The built MainActivity is discarded. Building it with the sign-up intent creates the
        // business that the paywall then reads.
        Robolectric.buildActivity(MainActivity::class.java, LocalServices.newBusiness(phone, business, firstName, lastName)).setup()
        return Robolectric.buildActivity(SubscriptionPaywallActivity::class.java,
            SubscriptionPaywallActivity.createIntent(app)).setup().visible().get()
    }

    @Test
    fun paywallListsThePlansAndAPurchaseEndsUnpaid() {
        val log = mutableListOf<String>()
        // Records every message regardless of priority or tag, so the assertions can search plain
        // strings.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { log += message }
        }
        Timber.plant(tree)
        try {
            val activity = openPaywall("2025551602", "Quinn's Quarry", "Quinn", "Adams")
            val screen = activity.supportFragmentManager.fragments.filterIsInstance<SubscriptionFragment>().single()
            val form = ProgressFormBinding3.bind(screen.requireView())
            // Both conditions are needed. The button can be visible before a price is filled in,
            // and the dollar sign shows that one has been.
            LocalServices.until { form.secondButton.visibility == View.VISIBLE && form.secondButton.text.contains("$") }
            assertEquals(activity.getString(R.string.product_billing_format, "$25.00"), form.secondButton.text.toString())
            assertEquals(activity.getString(R.string.product_billing_format_yearly, "$250.00"), form.submitButton.text.toString())
            assertEquals(View.GONE, form.statusText.visibility)

            form.secondButton.performClick()
            LocalServices.until { log.any { it.startsWith("Purchases updated failed") } }
            // log.toString() is the failure message, so a failed match prints every collected
            // line.
            assertTrue(log.toString(), log.contains("Purchases updated failed: " + PlayBillingStandIn.REFUSED))
            // After the refused purchase, no fragment of any DialogFragment type may be present.
            assertTrue(activity.supportFragmentManager.fragments.none { it is androidx.fragment.app.DialogFragment })
        } finally {
            // Timber's planted trees are global, so the tree is removed even when an assertion
            // fails. This keeps it out of later tests.
            Timber.uproot(tree)
        }
    }

    @Test
    fun theTrialButtonStartsTheTrialAndSaysSo() {
        val activity = openPaywall("2025551613", "Rita's Roofing", "Rita", "Lopez")
        val form = ProgressFormBinding3.bind(activity.supportFragmentManager.fragments.filterIsInstance<SubscriptionFragment>().single().requireView())
        LocalServices.until { form.actionButton.visibility == View.VISIBLE }
        form.actionButton.performClick()
        // The trial's acknowledgement, which closes the paywall.
        fun shown() = activity.supportFragmentManager.fragments.filterIsInstance<AcknowledgeDialogFragment>().firstOrNull()?.dialog as AlertDialog?
        LocalServices.until { shown()?.isShowing == true }
        // The title is read from AppCompat's alertTitle view inside the shown AlertDialog.
        assertEquals("Your free trial has started", shown()!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        shown()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the acknowledgement must finish the paywall activity.
        LocalServices.until { activity.isFinishing }
    }
}
