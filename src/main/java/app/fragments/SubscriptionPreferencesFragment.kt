/*
 * Presents the current subscription as a preference screen and routes taps on its entries to the
 * paywall, subscription management or pricing info. onCreatePreferences inflates the XML, caches
 * each entry and hides the manage entry until state arrives. Each billing state that the view
 * model emits after the view exists is stored, then applied by updatePreferences. That method
 * rewrites summaries and titles and toggles the manage entry.
 */
package app.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import app.billing.BillingViewModel
import app.gates.IntentLauncher
import app.subscriptionscreen.SubscriptionViewData
import com.allator.probuild.R
import com.allator.probuild.app.ui.SubscriptionPaywallActivity
import com.allator.probuild.app.util.ViewUtils

class SubscriptionPreferencesFragment : HiltPreferenceFragment() {


    private val viewModel: BillingViewModel by viewModels<BillingViewModel>()



    private lateinit var subscriptionCategoryPreference: PreferenceCategory
    private lateinit var subscriptionTypePreference: Preference
    private lateinit var subscriptionStatusPreference: Preference
    private lateinit var subscriptionNextBillPreference: Preference
    private lateinit var subscriptionDaysRemainingPreference: Preference


    private lateinit var subscriptionManagePreference: Preference

    /**
     * Latest state received; it is null until the first emission, and while it is null
     * updatePreferences does nothing.
     */
    private var subscriptionState: SubscriptionViewData? = null



    companion object {
        @JvmStatic
        fun createInstance(): SubscriptionPreferencesFragment {
            return SubscriptionPreferencesFragment().apply {
                arguments = Bundle()
            }
        }
    }

    private fun bindSubscriptionState(state: SubscriptionViewData) {
        subscriptionState = state
        updatePreferences()
    }

    private fun updatePreferences() {
        val state = subscriptionState ?: return
        subscriptionTypePreference.summary = state.statusInfo.displayName
        subscriptionStatusPreference.summary = state.statusInfo.displayState

        // Paid or trial states get the next-bill title and all others the trial-end title. For
        // example, isPaid false with isTrial true gives the next-bill title and, below, keeps the
        // manage entry visible because !isPaid is true.
        subscriptionNextBillPreference.title = if (state.statusInfo.isPaid || state.statusInfo.isTrial) {
            getString(R.string.subscription_next_bill_title)
        } else {
            getString(R.string.subscription_trial_end_title)
        }

        subscriptionNextBillPreference.summary = state.statusInfo.endDateLocalDayMediumFormat
        // The day count is turned into a string before it is passed as the format argument.
        subscriptionDaysRemainingPreference.summary = getString(R.string.days_remaining, state.statusInfo.daysRemaining.toString())

        // The manage entry is only shown while no subscription is active
        updatePreferenceBinding(
            subscriptionCategoryPreference,
            subscriptionManagePreference,
            !state.statusInfo.isPaid
        )
        // Clears the loading indicator only after every entry has been filled in.
        showProgress(false)
    }
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_subscription, rootKey)

        // Each lookup fails fast: the cast or !! throws if pref_subscription lacks that key, so
        // these keys must match the XML.
        subscriptionCategoryPreference = findPreference<Preference>("subscription") as PreferenceCategory

        subscriptionTypePreference = findPreference("subscriptionType")!!

        subscriptionStatusPreference = findPreference("subscriptionStatus")!!

        subscriptionNextBillPreference = findPreference("subscriptionNextBill")!!
        subscriptionDaysRemainingPreference = findPreference("subscriptionDaysRemaining")!!


        subscriptionManagePreference = findPreference("subscriptionManage")!!


        // Starts with the manage entry off until a received state says otherwise.
        updatePreferenceBinding(
            subscriptionCategoryPreference,
            subscriptionManagePreference,
            false
        )

        bindPreferenceListeners(preferenceScreen)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Returning false rejects every change, so no preference value on this screen is persisted
        // from the UI.
        return false
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
            when (preference.key) {


                "subscriptionUpgrade" -> startActivity(SubscriptionPaywallActivity.createIntent(context))

                "subscriptionManage" -> IntentLauncher(requireContext()).openSubscriptions()

                "subscriptionMoreInfo" -> IntentLauncher(requireContext()).openPricing()
            }
        // Keys not listed fall through silently, and false is returned for every key, handled or
        // not.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with the view lifecycle, so emissions stop once the view and the preference
        // list it holds are destroyed.
        viewModel.uiEvents.observe(viewLifecycleOwner) { bindSubscriptionState(it) }
        ViewUtils.disableFocus(listView)

    }
}
