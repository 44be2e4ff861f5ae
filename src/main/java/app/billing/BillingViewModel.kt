package app.billing

import androidx.lifecycle.C_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.z_2
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.gates.SingleLiveEvent
import app.subscription.EventAdapter
import app.subscription.SubscriptionModule
import app.subscription.events.ConnectEvent
import app.subscription.events.DisconnectEvent
import app.subscription.state.SubscriptionViewState
import app.subscriptions.input.GooglePurchaseInputData
import app.subscriptions.input.SubscriptionProductInputData
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class BillingViewModel(dependencyProvider: DependencyProvider, users: UserSessionManager) : ViewModel() {
    /**
     * Connect events go to productDetailsEvents and disconnect events go to purchaseEvents. Both
     * holders are read only when a callback fires.
     */
    private val listener = object : EventAdapter {
        override fun onConnect(event: ConnectEvent) {
            setValueIfMutable(productDetailsEvents, event)
        }

        override fun onDisconnect(event: DisconnectEvent) {
            setValueIfMutable(purchaseEvents, event)
        }
    }

    /**
     * These are declared before the subscriptions below because initializers run in order. A
     * callback fired during subscription would otherwise see them null.
     */
    val productDetailsEvents: z_2<ConnectEvent> = SingleLiveEvent()
    val purchaseEvents: z_2<DisconnectEvent> = SingleLiveEvent()
    val uiEvents: z_2<SubscriptionViewState> = C_2()

    private val billingStore = SubscriptionModule(dependencyProvider, toKeys(users.user))

    private val productDetailsSubscription = billingStore.observeProductDetails {
        setValueIfMutable(uiEvents, it)
    }

    private val purchaseSubscription = billingStore.observePurchases(listener)

    private fun isPurchased(purchase: Purchase): Boolean {
        // Any state other than PURCHASED, such as pending, maps to false.
        return purchase.d() == Purchase.PurchaseState.PURCHASED
    }

    fun refreshConnection() {
        billingStore.purchaseSync().notifyActiveStatus()
    }

    fun publishProductDetails(productDetailsList: List<ProductDetails>) {
        // There is one input per product, in list order. An empty list posts an empty input list.
        val inputs = productDetailsList.map { productDetail ->
            // Taken from the first pricing phase of the first subscription offer, if any
            val pricingText = productDetail.subscriptionOfferDetails
                ?.firstOrNull()
                ?.pricingPhases
                ?.pricingPhaseList
                ?.firstOrNull()
                ?.a()
                ?: ""

            SubscriptionProductInputData(
                productDetail.productId,
                pricingText
            )
        }

        billingStore.purchaseSync().loadProducts(inputs)
    }

    fun publishPurchases(purchasesList: List<Purchase>) {
        val inputs = purchasesList.map { purchase ->
            GooglePurchaseInputData(
                purchase.a(),
                purchase.products,
                isPurchased(purchase),
                purchase.g(),
                purchase.purchaseToken,
                purchase.originalJson,
                purchase.signature
            )
        }

        billingStore.purchaseSync().postPurchases(inputs)
    }

    /**
     * Both subscriptions are released here, or the store would keep calling into a cleared
     * ViewModel.
     */
    override fun onCleared() {
        productDetailsSubscription.invoke()
        purchaseSubscription.invoke()
    }
}
