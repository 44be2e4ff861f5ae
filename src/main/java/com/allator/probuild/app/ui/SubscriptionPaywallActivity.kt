/*
 * Hosts the subscription screen in a single fragment container and finishes with an OK result
 * whether the paywall is completed or closed.
 */
package com.allator.probuild.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.allator.probuild.app.R
import com.allator.probuild.app.util.DrawableTintUtils
import app.fragments.SubscriptionFragment
import app.ui.injection.NavigationInjector

class SubscriptionPaywallActivity : SubscriptionPaywallActivityBase(), NavigationInjector {

    override fun onPaywallFinished() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onPaywallClosed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscription_container)
        title = ""
        // The toolbar may be absent, so its navigation icon is passed on as possibly null.
        val toolbar = findToolbar()
        DrawableTintUtils.tintDrawable(
            applicationContext,
            toolbar?.navigationIcon,
            R.color.menu_item_icon
        )
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, SubscriptionFragment.createInstance())
                .commit()
        }
    }

    companion object {

        fun createIntent(
            context: Context?
        ): Intent {
            return Intent(context, SubscriptionPaywallActivity::class.java)
        }

    }

}
