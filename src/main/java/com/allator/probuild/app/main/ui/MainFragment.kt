/*
 * Hosts a plain frame layout and coordinates billing, onboarding, install-referrer and review
 * streams. In onCreate it builds a BillingManager whose product-details and purchase streams are
 * forwarded into BillingViewModel. In onViewCreated it observes view-model streams to navigate to
 * the client list, acknowledge purchase tokens, log the referrer and run the in-app review flow.
 * verifyPurchase reads the lateinit clientConnector, so onCreate must assign it before any
 * purchase event arrives. Observers set up in onCreate are tied to the fragment itself, while
 * those in onViewCreated are tied to the view lifecycle.
 */
package com.allator.probuild.app.main.ui

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManager
import app.billing.BillingViewModel
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.allator.probuild.R
import com.allator.probuild.app.controller.viewmodels.InstallReferrerViewModel
import com.allator.probuild.app.data.attribution.InstallReferrer
import com.allator.probuild.app.util.FragmentUtils
import com.allator.probuild.app.util.JsonUtils
import dagger.hilt.android.AndroidEntryPoint
import app.database.Analytics
import app.database.UserSessionManager
import app.databinding.FrameLayoutBinding
import app.dialog.InfoDialogFragment
import app.gates.UserActionViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.Logger2
import onboarding2.OnboardingViewModel
import purchase.ConnectEvent
import review.ReviewViewData
import subscription.SubscriptionViewData
import ui2.navigateIfNotCurrent
import ui2.observe

@AndroidEntryPoint
class MainFragment : MainHiltFragment() {

    /**
     * Hilt injects this before onCreate runs, where currentUser supplies the key passed to
     * BillingManager; with no current user that key is null.
     */
    @Inject
    lateinit var users: UserSessionManager

    private val billingViewModel: BillingViewModel by viewModels()

    private val installViewModel: InstallReferrerViewModel by viewModels()

    private val promptViewModel: OnboardingViewModel by viewModels()

    private val reviewViewModel: UserActionViewModel by viewModels()

    /**
     * Assigned in onCreate; reading it earlier, as verifyPurchase does, would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var clientConnector: BillingManager

    /**
     * Nullable because the layout exists only after onCreateView has inflated it.
     */
    private var binding: FrameLayoutBinding? = null

    /**
     * Registration happens in a property initializer because registerForActivityResult must be
     * called before the fragment reaches STARTED.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        onNotificationPermissionResult(it)
    }

    private fun onNotificationPermissionResult(isGranted: Boolean) {
        Logger2.info("Notification permission isGranted: $isGranted")
        // Records the system's current notification setting rather than isGranted, so analytics
        // match what NotificationManagerCompat reports.
        Analytics.setNotificationSetting(NotificationManagerCompat.from(requireContext()).areNotificationsEnabled())
    }

    private fun onProductDetails(productDetails: List<ProductDetails>) {
        billingViewModel.publishProductDetails(productDetails)
    }

    private fun onPurchases(purchases: List<Purchase>) {
        billingViewModel.publishPurchases(purchases)
    }

    private fun onSubscriptionViewData(subscriptionViewData: SubscriptionViewData) {
        // Only a subscribed state navigates, passing isDefaultCompany = false; other states are
        // ignored.
        if (subscriptionViewData.state.isSubscribed) {
            navigateIfNotCurrent(R.id.client_list, ClientListArgs.create(isDefaultCompany = false))
        }
    }

    private fun onPurchaseEvent(purchaseEvent: ConnectEvent) {
        verifyPurchase(purchaseEvent)
    }

    private fun logInstallReferrer(referrer: InstallReferrer) {
        Logger2.info("Install Referrer: %s", JsonUtils.toJson(referrer))
    }

    private fun onPurchaseStatusChanged(purchased: Boolean) {
        // A false emission does nothing; true navigates with default arguments and then tells the
        // onboarding view model it was shown.
        if (purchased) {
            navigateIfNotCurrent(R.id.client_list, ClientListArgs.createDefault())
            promptViewModel.onOnboardingShown()
        }
    }

    private fun onReviewViewData(reviewViewData: ReviewViewData) {
        // When shouldRequestReview is true, the review flow runs and then submits to the
        // user-action view model.
        if (reviewViewData.shouldRequestReview) {
            requestInAppReview { triggerReviewRequest() }
        }
    }

    private fun triggerReviewRequest() {
        reviewViewModel.submit()
    }

    // Runs onComplete once the in-app review flow has finished
    private fun requestInAppReview(onComplete: () -> Unit) {
        // A new ReviewManager is created for each request and passed on so the same instance
        // launches the flow.
        val reviewManager = ReviewManagerFactory.create(requireContext())
        val requestReviewFlow = reviewManager.requestReviewFlow()
        requestReviewFlow.addOnCompleteListener { request ->
            onReviewRequestComplete(reviewManager, onComplete, request)
        }
    }

    private fun onReviewRequestComplete(
        manager: ReviewManager,
        onComplete: () -> Unit,
        requestFlow: Task<ReviewInfo>
    ) {
        // If the request task fails, nothing is launched and onComplete never runs, so the review
        // submission is skipped.
        if (requestFlow.isSuccessful) {
            val reviewInfo = requestFlow.result
            val flow = manager.launchReviewFlow(requireActivity(), reviewInfo)
            flow.addOnCompleteListener { reviewFlow ->
                onReviewFlowComplete(onComplete, reviewFlow)
            }
        }
    }

    private fun onReviewFlowComplete(onComplete: () -> Unit, reviewFlow: Task<Void>) {
        // Runs whether or not the launched flow succeeded, since the task result is not inspected.
        onComplete()
    }

    private fun verifyPurchase(purchaseEvent: ConnectEvent) {
        // The coroutine belongs to the fragment's lifecycleScope, so it is cancelled when the
        // fragment is destroyed and no dialog is shown afterward.
        lifecycleScope.launch {
            val valid = clientConnector.acknowledgeSubscription(purchaseEvent.purchaseToken)
            // Only a true result from acknowledgeSubscription shows the info dialog; false shows
            // nothing.
            if (valid) {
                FragmentUtils.showDialogFragment(this@MainFragment, InfoDialogFragment.newInstance())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        val lifecycle = lifecycle
        clientConnector = BillingManager(context,
                                         lifecycle,
                                         users.currentUser?.obfuscatedUniqueKey)
        observe(clientConnector.productDetailsLiveData, this) { onProductDetails(it) }
        observe(clientConnector.purchasesLiveData, this) { onPurchases(it) }
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). A null
        // savedInstanceState limits the prompt to first creation, not re-creation after a
        // configuration change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && savedInstanceState == null) {
            val notificationManagerCompat = NotificationManagerCompat.from(requireContext())
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                // Launched only when notifications are currently disabled; the result arrives in
                // onNotificationPermissionResult.
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FrameLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // These observers are tied to viewLifecycleOwner, so they detach when the view is
        // destroyed and are attached once more on each new view, avoiding duplicate callbacks.
        observe(billingViewModel.uiEvents, viewLifecycleOwner) { onSubscriptionViewData(it) }
        observe(billingViewModel.productDetailsEvents, viewLifecycleOwner) { onPurchaseEvent(it) }
        observe(installViewModel.installReferrerData, viewLifecycleOwner) { logInstallReferrer(it) }
        observe(promptViewModel.onboardingVisible, viewLifecycleOwner) { onPurchaseStatusChanged(it) }
        observe(reviewViewModel.state, viewLifecycleOwner) { onReviewViewData(it) }
    }

}
