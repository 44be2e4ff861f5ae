/*
 * Runs a subscription paywall screen. It creates a BillingManager per fragment and forwards its
 * product-details and purchase LiveData into BillingViewModel, then renders what the view model
 * emits. The view model's UI state drives the purchase buttons. Its purchase-token events trigger
 * acknowledgment, and its trial events trigger a confirmation dialog. The two dialog callbacks
 * report back to the host through NavigationInjector: onOk closes the paywall and onAcknowledged
 * finishes it.
 */
package app.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.allator.probuild.app.R
import app.billing.BillingManager
import app.billing.BillingViewModel
import app.database.UserSessionManager
import app.databinding.ProgressFormBinding3
import app.dialog.AcknowledgeDialogFragment
import app.dialog.InfoDialogFragment
import app.events.ConnectEvent
import app.events.DisconnectEvent
import app.gates.IntentLauncher
import app.ui.injection.NavigationInjector
import app.ui2.observeNotNull
import com.allator.probuild.app.util.FragmentUtils
import app.subscriptionscreen.SubscriptionViewData
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SubscriptionFragment : HiltFragmentBase(),
    InfoDialogFragment.Listener,
    AcknowledgeDialogFragment.Listener {
    @Inject
    public lateinit var users: UserSessionManager

    /**
     * Nullable and never cleared here, so onCreateView reuses an existing binding instead of
     * inflating a new one.
     */
    private var binding: ProgressFormBinding3? = null
    /**
     * Taken from the host context in onAttach; a host that does not implement NavigationInjector
     * throws ClassCastException there.
     */
    private lateinit var subscriptionListener: NavigationInjector
    /**
     * Built in onCreate, so it lives with the fragment rather than with its view.
     */
    private lateinit var clientConnector: BillingManager
    private val viewModel: BillingViewModel by viewModels()

    /**
     * Reached from the AcknowledgeDialogFragment that handleTrialStarted shows.
     */
    override fun onAcknowledged() {
        subscriptionListener.onPaywallFinished()
    }

    /**
     * Reached from the InfoDialogFragment that verifyPurchase shows after a successful
     * acknowledgment.
     */
    override fun onOk() {
        subscriptionListener.onPaywallClosed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the navigation listener.
        subscriptionListener = context as NavigationInjector
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment's own lifecycle is passed in and used as the observer owner below, so
        // billing data keeps flowing into the view model even while no view exists.
        clientConnector = BillingManager(
            requireContext(),
            lifecycle,
            users.getCurrentUser()?.uniqueKey
        )
        clientConnector.productDetailsLiveData.observeNotNull(this, ::handleProductDetails)
        clientConnector.purchasesLiveData.observeNotNull(this, ::handlePurchases)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = binding ?: ProgressFormBinding3.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.refreshLayout?.setOnRefreshListener(::onRefreshed)
        binding?.firstButton?.setOnClickListener(::openPrivacyPolicy)
        binding?.thirdButton?.setOnClickListener(::openTerms)
        binding?.actionButton?.setOnClickListener(::onRestoreClicked)
        binding?.secondButton?.setOnClickListener(::onMonthlyClicked)
        binding?.submitButton?.setOnClickListener(::onYearlyClicked)

        // These observers are tied to the view lifecycle, so view updates stop once the view is
        // destroyed.
        viewModel.uiEvents.observeNotNull(viewLifecycleOwner, ::bindSubscriptionView)
        viewModel.productDetailsEvents.observeNotNull(viewLifecycleOwner, ::verifyPurchase)
        viewModel.purchaseEvents.observeNotNull(viewLifecycleOwner, ::handleTrialStarted)
    }

    private fun handleProductDetails(productDetails: List<ProductDetails>) {
        viewModel.publishProductDetails(productDetails)
    }

    private fun handlePurchases(purchases: List<Purchase>) {
        viewModel.publishPurchases(purchases)
    }

    private fun handleTrialStarted(trialStartedEvent: DisconnectEvent) {
        if (trialStartedEvent.isStarted) {
            FragmentUtils.showDialogFragment(this, AcknowledgeDialogFragment.newInstance())
        }
    }

    /**
     * The refresh runs in a coroutine while the spinner is cleared at once, without waiting for
     * the refresh to finish.
     */
    private fun onRefreshed() {
        lifecycleScope.launch {
            clientConnector.refreshSubscriptionPurchases()
        }
        binding?.refreshLayout?.setRefreshing(false)
    }

    private fun openPrivacyPolicy(view: View) {
        IntentLauncher(requireContext()).openPrivacyPolicy()
    }

    private fun openTerms(view: View) {
        IntentLauncher(requireContext()).run {
            openPricing()
        }
    }

    private fun onRestoreClicked(view: View) {
        viewModel.refreshConnection()
    }

    private fun onMonthlyClicked(view: View) {
        viewLifecycleOwner.lifecycleScope.launch {
            // createPurchaseFlow suspends and may return null, and then no billing screen opens.
            // The coroutine uses the view's scope, so it is cancelled if the view goes away first.
            val os = clientConnector.createPurchaseFlow("pro.monthly.25")
            if (os != null) {
                os.launch(requireActivity())
            }
        }
    }

    private fun onYearlyClicked(view: View) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Same as the monthly path, with the yearly product id.
            val os = clientConnector.createPurchaseFlow("pro.yearly.25")
            if (os != null) {
                os.launch(requireActivity())
            }
        }
    }

    /**
     * Runs in the fragment's scope. The info dialog appears only when acknowledgeSubscription
     * returns true for the event's purchase token.
     */
    private fun verifyPurchase(subscriptionPurchaseEvent: ConnectEvent) {
        lifecycleScope.launch {
            val isVerified = clientConnector.acknowledgeSubscription(subscriptionPurchaseEvent.purchaseToken)
            if (isVerified) {
                FragmentUtils.showDialogFragment(this@SubscriptionFragment, InfoDialogFragment.newInstance())
            }
        }
    }

    private fun bindSubscriptionView(
        subscriptionView: SubscriptionViewData,
    ) {
        // While discounts are still loading nothing is bound, and the progress bar stays visible.
        if (subscriptionView.discountInfo.isLoading) {
            return
        }
        // The restore button shows only when a trial is available.
        binding?.actionButton?.visibility = if (subscriptionView.statusInfo.isTrialAvailable) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // A missing monthly price is formatted as an empty string rather than null.
        binding?.secondButton?.text = getString(
            R.string.product_billing_format,
            subscriptionView.discountInfo.monthlyDiscount?.value ?: ""
        )
        binding?.secondButton?.visibility = if (subscriptionView.discountInfo.hasDiscount) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding?.submitButton?.text = getString(
            R.string.product_billing_format_yearly,
            subscriptionView.discountInfo.yearlyDiscount?.value ?: ""
        )
        binding?.submitButton?.visibility = if (subscriptionView.discountInfo.hasDiscount) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The status text is the inverse of the two purchase buttons: it shows only when there is
        // no discount.
        binding?.statusText?.visibility = if (subscriptionView.discountInfo.hasDiscount) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding?.progressBar?.setProgressVisible(false)
    }

    companion object {
        /**
         * Attaches an empty arguments bundle; no values are passed in.
         */
        fun createInstance(): SubscriptionFragment {
            return SubscriptionFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }
}
