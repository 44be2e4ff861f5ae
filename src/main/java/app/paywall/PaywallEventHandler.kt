/*
 * Turns view events into work on the paywall model. Each public method queues an action on the
 * scoped state holder, which hands that action the localized state and the model. Some actions
 * then notify every subscribed PaywallView. The handler keeps no state of its own: the holder and
 * the observer set both come from the screen definition.
 */
package app.paywall

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import paywall.PaywallViewModel.PaywallOutcome
import app.contract.StringFormatter
import localize.LocalizedState
import paywall.PaywallViewModel

class PaywallEventHandler(
    private val liveInstance: ScopedStateHolder<LocalizedState, PaywallViewModel>,
    private val eventObserverStore: ObserverSet<PaywallView>,
) {
    fun handleDeleteUsersRequest() {
        liveInstance.addAction { _, model ->
            when (model.downgradeToBasic()) {
                PaywallOutcome.DowngradedToBasicSuccess, PaywallOutcome.DowngradedToBasicFailed -> {}
                PaywallOutcome.NotLoaded -> {}
                PaywallOutcome.DeleteUsersRequired -> {
                    eventObserverStore.forEachCallback {  it.hideLoading() }
                }
            }
        }
    }

    fun restore() {
        liveInstance.addAction { _, model ->
           model.onMoreInfoClicked()
        }
    }

    fun refresh() {
        liveInstance.addAction { _, model ->
            model.onNoThanksClicked()
            // Views are told to show loading only after onNoThanksClicked has been called on the
            // model.
            eventObserverStore.forEachCallback { it.showLoading() }
        }
    }

    fun cancel() {
        liveInstance.addAction { _, model ->
            model.onDismissed()
        }
    }

    fun complete() {
        liveInstance.addAction { _, model ->
            model.onSignOutConfirmed()
            // Once the model has been told about the confirmed sign-out, every subscribed view is
            // asked to show an error.
            eventObserverStore.forEachCallback { it.showError() }
        }
    }

    fun dismiss() {
        liveInstance.addAction { _, model ->
            model.onSignOutInitiated()
        }
   }

    fun sendUserId() {
        liveInstance.addAction { context, model ->
            val result = model.startTrial()
            // A null result, or one that was not started, shows nothing. Otherwise, a result with
            // trialDays 14 formats "14" into the localized trial-started message.
            if (result != null && result.isStarted) {
                eventObserverStore.forEachCallback {
                    it.showMessage(StringFormatter.format(context.locale.trialStartedMessage(), result.trialDays.toString()))
                }
            }
        }
    }

    fun close() {
        liveInstance.addAction { _, model ->
            model.onUpgradeClicked()
        }
    }
}
