/*
 * Exposes the GlobalPaywall data-store entry as a ClientListArgs result. A lifecycle-bound
 * LiveCollection notifies an observer, which republishes the current value as
 * isTrialExpiredOrDenied.
 */
package paywall

import app.data.DbPath.GlobalPaywall
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.store3.ItemStoreObserver
import app.store3.LiveCollection

class TrialStatusStore(
    collectionStore: DataStore,
    lifecycle: Lifecycle,
) : ResultSource {
    private val observer = object : ItemStoreObserver {
        override fun onChanged(value: Any?) {
            publishStatus()
        }
    }

    private val trialFlow =
        LiveCollection(lifecycle, GlobalPaywall, collectionStore, false)

    /**
     * Null until the collection first reports a change, so PaywallViewModel does not publish
     * before then.
     */
    override val result: ObservableValue<ClientListArgs> = ObservableValue(null)

    init {
        trialFlow.observe(observer)
    }

    /**
     * Reads trialFlow.value when publishing instead of using the callback argument.
     */
    private fun publishStatus() {
        result.setValue(ClientListArgs(
            isTrialExpiredOrDenied = trialFlow.value as Boolean,
        ))
    }
}
