/*
 * Builds the general settings screen from a preference XML and places its list inside a progress
 * layout. It also shows or hides the account and subscription entries based on state from two view
 * models. onCreatePreferences must run first: it inflates the preferences, caches the ones used
 * later, gives one click listener to the preferences, and hides access permissions and
 * subscription. Once the view exists, onViewCreated observes account state, which reveals those
 * entries and hides the progress indicator, and subscription data, which fills the subscription
 * title and summary. Clicks are dispatched by preference key, and a picked date is written through
 * teamManager.
 */
package com.allator.probuild.app.settings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import app.account.AccountViewData
import app.billing.BillingViewModel
import app.database.UserSessionManager
import app.database2.DatabasePaths
import app.devicestorage.FileStore
import app.dialog.DatePickerDialogFragment
import app.events.TeamDataWriter
import app.databinding.ProgressListBinding2
import app.gates.IntentLauncher
import app.gates.UserStateViewModel
import app.injection.AppSettings
import app.preference.util.HiltPreferenceFragment
import app.preference.util.applySummaryFallback
import app.preference.util.forEachPreference
import app.preference.util.setPreferenceVisible
import app.subscriptionscreen.SubscriptionViewData
import app.ui2.navigateSafely
import app.ui2.setupToolbar
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.ui.AppInfoActivity
import com.allator.probuild.app.ui.PermissionListActivity
import com.allator.probuild.app.ui.SubscriptionInfoActivity
import com.allator.probuild.app.ui.SubscriptionPaywallActivity
import com.allator.probuild.app.util.ViewUtils
import com.allator.probuild.barestorage.BareStorageManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SettingsGeneralFragment :
    HiltPreferenceFragment(),
    DatePickerDialogFragment.ClockInDialogListener {

    /**
     * Assigned in onCreatePreferences from the current user's document paths, so onDateSelected
     * throws UninitializedPropertyAccessException if a date arrives before that.
     */
    private lateinit var teamManager: TeamDataWriter
    private val viewModel: UserStateViewModel by viewModels()
    private val subscriptionViewModel: BillingViewModel by viewModels()

    /**
     * Found under the "teamRoot" key; it is the parent used to show or hide the subscription
     * category.
     */
    private lateinit var rootScreen: PreferenceGroup

    private lateinit var accountCategoryPreference: PreferenceCategory
    private lateinit var subscriptionCategoryPreference: PreferenceCategory
    private lateinit var accessPermissionsPreference: Preference
    private lateinit var subscriptionPreference: Preference

    /**
     * Set in onCreateView; the other methods use safe calls, so any call made before the view
     * exists does nothing.
     */
    private var _binding: ProgressListBinding2? = null

    @Inject
    lateinit var users: UserSessionManager

    @Inject
    lateinit var fileStore: FileStore

    @Inject
    lateinit var bareStorage: BareStorageManager

    @Inject
    lateinit var appSettings: AppSettings

    /**
     * A single lambda instance, so every preference it is passed to shares the same handler and
     * its Boolean result.
     */
    private val preferenceClickListener: (Preference) -> Boolean = {
        handlePreferenceClick(it)
    }

    private fun handleSubscriptionChanged(subscriptionViewData: SubscriptionViewData?) {
        bindSubscriptionPreference(subscriptionViewData)
    }

    /**
     * A null state is ignored, so the progress indicator stays visible until the first non-null
     * account data arrives.
     */
    private fun applyAccountState(accountViewData: AccountViewData?) {
        accountViewData?.let { viewData ->
            accountCategoryPreference.setPreferenceVisible(
                accessPermissionsPreference,
                viewData.showAccessPermissions,
            )
            // The listener is passed again to the revealed entry.
            accessPermissionsPreference.forEachPreference(preferenceClickListener)

            rootScreen.setPreferenceVisible(
                subscriptionCategoryPreference,
                viewData.showSubscription,
            )
            subscriptionCategoryPreference.forEachPreference(preferenceClickListener)

            // Progress is hidden only after both visibility flags have been applied.
            _binding?.progressLayout?.setProgressVisible(false)
        }
    }

    /**
     * Keys not listed, including a null key, fall through to the empty else branch.
     */
    private fun handlePreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "privacyPolicy" -> IntentLauncher(requireContext()).openPrivacyPolicy()
            "help" -> startActivity(NavigationActivity.createHelpAndFeedbackIntent(requireContext()))
            "referral" -> navigateSafely(ClientListArgs.actionReferral())
            "clearFiles" -> {
                // Evict the stored files, then clear the local device files
                val binarySize = bareStorage.evictAsync()
                // Runs only if eviction succeeds; the result is cast to Int?, so a non-Int value
                // throws ClassCastException and a null shows "null local storage files cleared".
                binarySize.addOnSuccessListener {
                    showClearedFilesToast(it as Int?)
                }
                // Local deletion runs alongside eviction rather than after it, so the two toasts
                // may appear in either order; the coroutine is cancelled with the fragment's
                // lifecycle.
                lifecycleScope.launch {
                    val numberOfFiles = fileStore.deleteAllFiles()
                    Toast.makeText(requireContext(), "$numberOfFiles local device files cleared", Toast.LENGTH_SHORT).show()
                }
            }
            "walkthrough" -> navigateSafely(ClientListArgs.actionWalkthrough())
            "companyProfile" -> startActivity(NavigationActivity.createBusinessProfileIntent(requireContext()))
            "accessPermissions" -> startActivity(PermissionListActivity.newIntent(context))

            "subscriptionInfo" -> {
                // Reads the latest LiveData value at click time, which is null until the first
                // subscription update arrives.
                val subscription = subscriptionViewModel.uiEvents.value

                // A null subscription or status fails this check, so the info screen opens, not
                // the paywall.
                if (subscription?.statusInfo?.isTrialAvailable == true) {
                    startActivity(SubscriptionPaywallActivity.createIntent(context))
                } else {
                    startActivity(SubscriptionInfoActivity.newIntent(context))
                }
            }

            "version" -> startActivity(AppInfoActivity.createIntent(context))
            "logOut" -> navigateSafely(ClientListArgs.actionLogOut())
            else -> {}
        }

        // Returning false tells the preference the click was not consumed, so its default handling
        // still runs.
        return false
    }

    private fun showClearedFilesToast(count: Int?) {
        Toast.makeText(
            requireContext(),
            "$count local storage files cleared",
            Toast.LENGTH_SHORT,
        ).show()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Every findPreference below uses !!, so a key missing from this XML crashes during
        // creation.
        setPreferencesFromResource(R.xml.general_settings_fragment, rootKey)
        // The user is captured once here; a later change of current user is not picked up by
        // teamManager.
        teamManager = TeamDataWriter(DatabasePaths.forDocuments(users.currentUser))
        rootScreen = findPreference<PreferenceScreen>("teamRoot")!!

        accountCategoryPreference = findPreference("account")!!
        subscriptionCategoryPreference = findPreference("subscription")!!
        accessPermissionsPreference = findPreference("accessPermissions")!!
        subscriptionPreference = findPreference("subscriptionInfo")!!

        // Show a fallback text where a summary is empty
        preferenceScreen.applySummaryFallback(getString(R.string.not_set))

        // Attach the click listener to every preference
        preferenceScreen.forEachPreference(preferenceClickListener)

        // Both entries start hidden and are revealed only by applyAccountState.
        accountCategoryPreference.setPreferenceVisible(
            accessPermissionsPreference,
            false,
        )

        rootScreen.setPreferenceVisible(
            subscriptionCategoryPreference,
            false,
        )

        // The clear-files entry is disabled when the screen is built.
        findPreference<Preference>("clearFiles")!!.isEnabled = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The list view from the superclass is wrapped in progressLayout, and the binding root is
        // returned as the fragment's view.
        val preferenceView = super.onCreateView(inflater, container, savedInstanceState)
        _binding = ProgressListBinding2.inflate(inflater, container, false)
        _binding?.progressLayout?.addView(preferenceView)
        return _binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding?.headerBinding?.toolbar?.let { setupToolbar(it) }
        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and are re-registered each time it is recreated.
        subscriptionViewModel.uiEvents.observe(viewLifecycleOwner) {
            handleSubscriptionChanged(it)
        }
        viewModel.state.observe(viewLifecycleOwner) {
            applyAccountState(it)
        }

        val phoneNumber =
            findPreference<Preference>("phoneNumber")!!

        // Reset on every view creation from the current user.
        phoneNumber.summary = users.currentUser.phoneNumber

        val version =
            findPreference<Preference>("version")!!

        version.summary =
            appSettings.versionName

        ViewUtils.disableFocus(listView)
    }

    /**
     * Branches are checked in order. For example, a status with both isTrial and isPaid set shows
     * days remaining, not the renewal date. A null value leaves the preference unchanged.
     */
    private fun bindSubscriptionPreference(subscriptionViewData: SubscriptionViewData?) {
        subscriptionViewData?.let { data ->
            val status = data.statusInfo
            subscriptionPreference.title = status.displayName
            when {
                status.isTrialAvailable -> {
                    subscriptionPreference.summary = getString(R.string.free_trial_available)
                }
                status.isTrial -> {
                    // A daysRemaining of 5 is passed as the string "5" into the format.
                    subscriptionPreference.summary = getString(
                        R.string.doot_remaining,
                        status.daysRemaining.toString(),
                    )
                }
                status.isPaid -> {
                    subscriptionPreference.summary = getString(
                        R.string.renews_value,
                        status.endDateLocalDayMediumFormat,
                    )
                }
                else -> {
                    // Any other status shows its displayState text as-is.
                    subscriptionPreference.summary = status.displayState
                }
            }
        }
    }

    override fun onDateSelected(timestamp: String) {
        // The timestamp string is forwarded unchanged.
        teamManager.setPayrollLastPeriodClosedAt(timestamp)
    }

    companion object
}
