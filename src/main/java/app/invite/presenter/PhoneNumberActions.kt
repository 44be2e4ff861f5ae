package app.invite.presenter

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.phonechange.PhoneNumberChangeViewModel
import app.phonechange.state.PhoneChangeState

class PhoneNumberActions internal constructor(
    private val liveInstance: ScopedStateHolder,
    private val eventObserverStore: ObserverSet
) {
    fun observe() {
        // Only a Completed state makes observers dismiss; every other state, and null, is ignored.
        liveInstance.addAction { _, changeViewModel: PhoneNumberChangeViewModel ->
            when (changeViewModel.consumeUiState()) {
                is PhoneChangeState.Completed -> {
                    eventObserverStore.forEachCallback { callback ->
                        callback.dismiss()
                    }
                }

                // States are listed one by one instead of using else, so a new state shows up here
                // rather than being skipped unseen.
                PhoneChangeState.Failed,
                PhoneChangeState.Idle,
                PhoneChangeState.Loading,
                PhoneChangeState.Saving,
                PhoneChangeState.Editing,
                null -> Unit
            }
        }
    }

    /**
     * Restarts the phone number change flow on the view model.
     */
    fun reset() {
        liveInstance.addAction { _, model: PhoneNumberChangeViewModel ->
            model.startPhoneNumberChange()
        }
    }

    fun submitPhoneNumber(phoneNumber: String) {
        liveInstance.addAction { _, model: PhoneNumberChangeViewModel ->
            model.setNewPhoneNumber(phoneNumberInput = phoneNumber)
        }
    }
}
