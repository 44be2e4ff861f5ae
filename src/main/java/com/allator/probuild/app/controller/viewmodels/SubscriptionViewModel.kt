/*
 * Bridges Google Play Billing objects and a BillingController. Incoming ProductDetails and
 * Purchase lists are converted to the controller's item types and submitted through its actions,
 * and the other public methods likewise forward to those actions. Results come back by two routes:
 * detail updates go into subscriptionState, and purchase and product events arrive through a
 * listener into two EventLiveData streams. onCleared removes both registrations.
 */
package com.allator.probuild.app.controller.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import billing.BillingController
import billing.BillingListener
import billingevents.ProductEvent
import billingevents.PurchaseEvent
import billingitems.ProductDetailsItem
import billingitems.PurchaseItem
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import app.di.DependencyProvider
import extensions.UserMapper
import extensions.post
import livedata.EventLiveData
import session.SessionManager
import subscription.SubscriptionEvent

class SubscriptionViewModel(
    dependencyProvider: DependencyProvider,
    users: SessionManager
) : ViewModel() {

    val purchaseEvents: LiveData<PurchaseEvent> = EventLiveData()
    val productEvents: LiveData<ProductEvent> = EventLiveData()
    val subscriptionState: LiveData<SubscriptionEvent> = MutableLiveData()

    private val billingController = BillingController(
        dependencyProvider,
        UserMapper.toIdentity(users.user)
    )

    private val unsubscribeDetails: () -> Unit = billingController.observeDetails(
        subscriptionState::post
    )

    private val billingListener = object : BillingListener {
        override fun onPurchaseEvent(event: PurchaseEvent) = purchaseEvents.post(event)
        override fun onProductEvent(event: ProductEvent) = productEvents.post(event)
    }

    /**
     * Like unsubscribeDetails, the returned function is called in onCleared so the listener stops
     * posting events after the ViewModel is cleared.
     */
    private val unsubscribeListener = billingController.listenForUnsubscribe(billingListener)

    /**
     * Only the PURCHASED state counts, so a PENDING or UNSPECIFIED_STATE purchase maps to
     * isPurchased = false.
     */
    private fun isPurchased(purchase: Purchase) =
        purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    fun refreshPurchases() {
        billingController.actions.refreshPurchases()
    }

    fun startSubscriptionFlow() {
        billingController.actions.startSubscriptionFlow()
    }

    fun changeSubscription() {
        billingController.actions.changeSubscription()
    }

    fun cancelSubscription() {
        billingController.actions.cancelSubscription()
    }

    fun queryPurchaseHistory() {
        billingController.actions.queryPurchaseHistory()
    }

    fun acknowledgePurchases() {
        billingController.actions.acknowledgePurchases()
    }

    fun endConnection() {
        billingController.actions.endConnection()
    }

    override fun onCleared() {
        unsubscribeDetails()
        unsubscribeListener()
    }

    fun submitProductDetails(productDetailsList: List<ProductDetails>) {
        val productDetailsItems = productDetailsList.map { productDetails ->
            val subscriptionOffer = productDetails.subscriptionOfferDetails?.firstOrNull()
            ProductDetailsItem(
                productId = productDetails.productId,
                price =
                    subscriptionOffer
                        ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: ""
            )
        }
        billingController.actions.submitProductDetails(productDetailsItems)
    }

    fun submitPurchases(purchasesList: List<Purchase>) {
        // Each Purchase becomes a PurchaseItem carrying its token, raw JSON and signature
        // alongside its state, so the controller works with its own item type rather than the
        // billing library's Purchase.
        val purchases = purchasesList.map { purchase ->
            PurchaseItem(
                orderId = purchase.orderId,
                products = purchase.products,
                isPurchased = isPurchased(purchase),
                isAcknowledged = purchase.isAcknowledged,
                token = purchase.purchaseToken,
                json = purchase.originalJson,
                signature = purchase.signature
            )
        }
        billingController.actions.submitPurchases(purchases)
    }
}
