/*
 * Turns UI input into actions queued on the scoped state holder, and each action receives the
 * localized state and the PaymentEditor. The setters only write editor fields. Delete and save
 * report their outcome to each callback that the observer set yields, after casting it to
 * PresenterCallbacks. Success messages go to onItemRemoved and failure messages to onItemAdded,
 * and only a successful save also calls onReset.
 */
package app.document.edit

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.payment.PaymentEditor
import app.payment.PaymentMethod
import localize.LocalizedState

class PaymentEditPresenter(
    private val liveInstance: ScopedStateHolder<LocalizedState, PaymentEditor>,
    private val eventObserverStore: ObserverSet<Any?>,
) {

    fun setAmount(amount: String) {
        liveInstance.addAction { _, paymentEditor ->
            paymentEditor.amount = amount.toDoubleOrNull()
        }
    }

    /**
     * A null label is passed on to PaymentMethod.fromLabel as is.
     */
    fun setPaymentType(paymentType: String?) {
        liveInstance.addAction { _, paymentEditor ->
            paymentEditor.method = PaymentMethod.fromLabel(paymentType)
        }
    }

    fun setNotes(notes: String) {
        liveInstance.addAction { _, paymentEditor ->
            paymentEditor.notes = notes
        }
    }

    fun setPaidAt(paidAt: String?) {
        liveInstance.addAction { _, paymentEditor ->
            paymentEditor.paidAt = paidAt
        }
    }

    fun reset() {
        liveInstance.addAction { _, paymentEditor ->
            paymentEditor.reset()
        }
    }

    /**
     * The delete result is captured once, before the callbacks run, so every callback receives the
     * same deleted or failed message.
     */
    fun delete() {
        liveInstance.addAction { state, paymentEditor ->
            val isDelete = paymentEditor.delete()
            eventObserverStore.forEachCallback { callback ->
                val callbacks = callback as PresenterCallbacks
                if (isDelete) {
                    callbacks.onItemRemoved(state.locale.paymentDeletedMessage())
                } else {
                    callbacks.onItemAdded(state.locale.paymentDeleteFailedMessage())
                }
            }
        }
    }

    /**
     * Only asks the editor to confirm and sends no callbacks; the outcome is reported by delete().
     */
    fun requestDelete() {
        liveInstance.addAction { _, paymentEditor ->
            paymentEditor.confirm()
        }
    }

    fun refreshSummary() {
        liveInstance.addAction { state, paymentEditor ->
            val isSave = paymentEditor.save()
            eventObserverStore.forEachCallback { callback ->
                val callbacks = callback as PresenterCallbacks
                if (isSave) {
                    callbacks.onItemRemoved(
                        if (paymentEditor.isNew) {
                            state.locale.paymentCreatedMessage()
                        } else {
                            state.locale.paymentUpdatedMessage()
                        }
                    )
                    // onReset follows the success message and is never sent after a failed save.
                    callbacks.onReset()
                } else {
                    callbacks.onItemAdded(
                        if (paymentEditor.isNew) {
                            state.locale.paymentCreateFailedMessage()
                        } else {
                            state.locale.paymentUpdateFailedMessage()
                        }
                    )
                }
            }
        }
    }
}
