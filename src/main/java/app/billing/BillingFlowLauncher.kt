/*
 * Holds a billing client together with already-built flow parameters, so the purchase screen can
 * be opened later on whichever activity is passed in.
 */
package app.billing

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams

class BillingFlowLauncher(
    private val billingClient: BillingClient,
    private val flowParams: BillingFlowParams
) {
    fun launch(activity: FragmentActivity) {
        billingClient.launchBillingFlow(activity, flowParams)
    }
}
