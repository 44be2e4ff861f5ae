/*
 * Bridges Play Billing results into a subscription module and exposes what comes back to the
 * screen. Product details and purchases enter through publishProductDetails and publishPurchases.
 * They are mapped to input data and handed to the module's view data, cast to PurchaseSync. View
 * data coming back goes to uiEvents, and connect and disconnect events reach the two event
 * LiveData through a listener. Both registrations are released in onCleared.
 */
package app.billing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.gates.SingleLiveEvent
import app.subscription.EventAdapter
import app.subscription.PurchaseSync
import app.subscription.SubscriptionModule
import app.events.ConnectEvent
import app.events.DisconnectEvent
import app.subscriptionscreen.SubscriptionViewData
import app.subscriptions.input.GooglePurchaseInputData
import app.subscriptions.input.SubscriptionProductInputData
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class BillingViewModel(dependencyProvider: DependencyProvider, users: UserSessionManager) : ViewModel() {
    /**
     * Connect events go to productDetailsEvents and disconnect events go to purchaseEvents. Those
     * properties are read only when a callback runs, so declaring the listener above them is fine.
     */
    private val listener = object : EventAdapter() {
        override fun onConnect(event: ConnectEvent) {
            productDetailsEvents.setValueIfMutable(event)
        }

        override fun onDisconnect(event: DisconnectEvent) {
            purchaseEvents.setValueIfMutable(event)
        }
    }

    val productDetailsEvents: LiveData<ConnectEvent> = SingleLiveEvent()
    val purchaseEvents: LiveData<DisconnectEvent> = SingleLiveEvent()
    val uiEvents: LiveData<SubscriptionViewData> = MutableLiveData()

    private val billingStore = SubscriptionModule(dependencyProvider, users.currentUser.toKeys())

    private val productDetailsSubscription = billingStore.observeViewData {
        // Nothing is published until the screen has view data.
        (it as SubscriptionViewData?)?.let { viewData -> uiEvents.setValueIfMutable(viewData) }
    }

    /**
     * Kotlin runs property initializers in declaration order, so both registrations are made after
     * the three LiveData properties exist. A callback fired during registration therefore finds
     * them initialized.
     */
    private val purchaseSubscription = billingStore.subscribe(listener)

    /**
     * Pending and unspecified states count as not purchased, so only completed purchases report
     * true.
     */
    private fun isPurchased(purchase: Purchase): Boolean {
        return purchase.purchaseState == Purchase.PurchaseState.PURCHASED
    }

    /**
     * viewData must be a PurchaseSync here and in both publish methods, or the cast throws
     * ClassCastException.
     */
    fun refreshConnection() {
        (billingStore.viewData as PurchaseSync).notifyActiveStatus()
    }

    /**
     * Example: a product whose first offer's first phase is formatted "$4.99" yields (productId,
     * "$4.99"). A product with no subscription offers still yields an input, with an empty price.
     */
    fun publishProductDetails(productDetailsList: List<ProductDetails>) {
        val inputs = productDetailsList.map { productDetail ->
            // Taken from the first pricing phase of the first subscription offer, if any
            val pricingText = productDetail.subscriptionOfferDetails
                ?.firstOrNull()
                ?.pricingPhases
                ?.pricingPhaseList
                ?.firstOrNull()
                ?.formattedPrice
                ?: ""

            SubscriptionProductInputData(
                productDetail.productId,
                pricingText
            )
        }

        (billingStore.viewData as PurchaseSync).loadProducts(inputs)
    }

    fun publishPurchases(purchasesList: List<Purchase>) {
        val inputs = purchasesList.map { purchase ->
            GooglePurchaseInputData(
                purchase.orderId,
                purchase.products,
                isPurchased(purchase),
                purchase.isAcknowledged,
                purchase.purchaseToken,
                purchase.originalJson,
                purchase.signature
            )
        }

        (billingStore.viewData as PurchaseSync).postPurchases(inputs)
    }

    /**
     * Invokes the handles that observeViewData and subscribe returned, once, when the model is
     * destroyed.
     */
    override fun onCleared() {
        productDetailsSubscription.invoke()
        purchaseSubscription.invoke()
    }
}
