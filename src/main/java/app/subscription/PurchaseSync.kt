package app.subscription

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.subscriptions.input.GooglePurchaseInputData
import app.subscriptions.input.SubscriptionProductInputData
import subscription.paywall.PaywallViewModel as SubscriptionViewModel
import localize.LocalizedState

/**
 * Forwards product and purchase updates to the live subscription state
 * and notifies the registered observers of the results.
 */
internal class PurchaseSync(
    private val liveInstance: ScopedStateHolder<LocalizedState, SubscriptionViewModel>,
    private val eventObserverStore: ObserverSet<EventAdapter>
) {

    /**
     * Passes a copy of the product list to the subscription state.
     */
    fun loadProducts(productsList: List<SubscriptionProductInputData>) {
        // The list is copied before the action is queued, so later changes by the caller do not
        // reach the queued action.
        liveInstance.addAction { _, system ->
            system.setProductInputs(productsList.toList())
        }
    }

    /**
     * Passes a copy of the purchases to the subscription state and notifies observers of each returned result.
     */
    fun postPurchases(purchasesList: List<GooglePurchaseInputData>) {
        liveInstance.addAction { _, system ->
            val event = system.purchaseProducts(purchasesList.toList())
            // A null result notifies no one. Otherwise every observer gets onConnect once per
            // returned item, in list order.
            event?.forEach { purchase ->
                eventObserverStore.forEachCallback { ob ->
                    ob.onConnect(purchase)
                }
            }
        }
    }

    /**
     * Notifies observers when the subscription state returns a valid result.
     */
    fun notifyActiveStatus() {
        liveInstance.addAction { _, system ->
            val event = system.startTrial()
            // Observers are notified only when a result is returned and isStarted is true. Null or
            // unstarted results are dropped silently.
            if (event?.isStarted == true) {
                eventObserverStore.forEachCallback { ob ->
                    ob.onDisconnect(event)
                }
            }
        }
    }
}
