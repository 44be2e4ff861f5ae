package app.invite.presenter

import app.dialog.InfoDialog
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.phonechange.PhoneNumberChangeViewModel
import localize.LocalizedState

/**
 * The phone-number change form's actions, each queued on the screen's live instance.
 */
class PhoneNumberActions internal constructor(
    private val liveInstance: ScopedStateHolder<LocalizedState, PhoneNumberChangeViewModel>,
    private val eventObserverStore: ObserverSet<Any?>
) {
    /**
     * Consumes the form's info dialog: once a sent request's dialog is closed, every subscriber is told to leave
     * the screen; the other dialogs only close.
     */
    fun observe() {
        liveInstance.addAction { _, changeViewModel: PhoneNumberChangeViewModel ->
            when (changeViewModel.consumeUiState()) {
                is InfoDialog.Success -> {
                    eventObserverStore.forEachCallback { callback ->
                        (callback as Refreshable).refresh()
                    }
                }

                InfoDialog.AuthError,
                InfoDialog.ClockSkew,
                InfoDialog.NetworkError,
                InfoDialog.AlreadyExists,
                InfoDialog.Unknown,
                null -> Unit
            }
        }
    }

    /** Sends the change request for the entered number. */
    fun reset() {
        liveInstance.addAction { _, model: PhoneNumberChangeViewModel ->
            model.startPhoneNumberChange()
        }
    }

    fun submitPhoneNumber(phoneNumber: String) {
        liveInstance.addAction { _, model: PhoneNumberChangeViewModel ->
            model.newPhoneNumber = phoneNumber
        }
    }
}
