package app.subscription

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.purchase.SubscriptionViewModel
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
    fun loadProducts(productsList: List<ProductInput>) {
        // The list is copied before the action is queued, so later changes by the caller do not
        // reach the queued action.
        liveInstance.addAction { _, system ->
            system.setProductInputs(productsList.toList())
        }
    }

    /**
     * Passes a copy of the purchases to the subscription state and notifies observers of each returned result.
     */
    fun postPurchases(purchasesList: List<PurchaseRecord>) {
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
            // Observers are notified only when a result is returned and isValid is true. Null or
            // invalid results are dropped silently.
            if (event?.isValid == true) {
                eventObserverStore.forEachCallback { ob ->
                    ob.onDisconnect(event)
                }
            }
        }
    }
}
