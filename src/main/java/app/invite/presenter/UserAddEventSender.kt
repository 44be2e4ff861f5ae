/*
 * Forwards user input to an AddUserViewModel and reports outcomes to observers. Every method hands
 * its work to liveInstance.addAction, whose block receives the localized state and the view model.
 * observeState submits the user and, on success, writes a message and the new key to each
 * observer. consumeResult reads and clears the pending auth state, then flushes the observers when
 * that state is UserExistsState.
 */
package app.invite.presenter

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.phonechange.AddUserViewModel
import localize.LocalizedState
import app.phonechange.AddUserViewModel.AuthState.AuthErrorState
import app.phonechange.AddUserViewModel.AuthState.ClockSkewState
import app.phonechange.AddUserViewModel.AuthState.NoInternetState
import app.phonechange.AddUserViewModel.AuthState.UnknownErrorState
import app.phonechange.AddUserViewModel.AuthState.UserExistsState
import app.phonechange.AddUserViewModel.SubmitResult.AddUserAlreadyExists
import app.phonechange.AddUserViewModel.SubmitResult.AddUserAuthError
import app.phonechange.AddUserViewModel.SubmitResult.AddUserClockSkew
import app.phonechange.AddUserViewModel.SubmitResult.AddUserInvalidPhone
import app.phonechange.AddUserViewModel.SubmitResult.AddUserMissingField
import app.phonechange.AddUserViewModel.SubmitResult.AddUserNoInternet
import app.phonechange.AddUserViewModel.SubmitResult.AddUserSuccess
import app.phonechange.AddUserViewModel.SubmitResult.AddUserUnknownError

class UserAddEventSender(
    private val liveInstance: ScopedStateHolder<LocalizedState, AddUserViewModel>,
    private val eventObserverStore: ObserverSet<Any?>
) {
    /**
     * Submits the user through submitUser inside the action; the result decides what every
     * observer receives.
     */
    fun observeState() = liveInstance.addAction{ localeState, addUserViewModel ->
        val state = addUserViewModel.submitUser()
        eventObserverStore.forEachCallback { callback ->
            val it = callback as Sink
            when (state) {
                is AddUserSuccess -> {
                    // On success a callback gets the added-user message as a line, then the user
                    // key. Failed submits write nothing.
                    it.writeLine(localeState.locale.userAddedMessage())
                    // writeLine runs first, so each observer receives the message before the key
                    // taken from the success result.
                    it.write(state.userKey)
                }
                // Failures write nothing here; the only other path to observers is the flush in
                // consumeResult.
                AddUserAuthError,
                AddUserAlreadyExists,
                AddUserMissingField,
                AddUserInvalidPhone,
                AddUserUnknownError,
                AddUserClockSkew,
                AddUserNoInternet -> {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Each setter passes its value unchanged to the matching view model setter, and none of them
     * notify observers.
     */
    fun setFirstName(firstName: String) = liveInstance.addAction{ _, addUserViewModel ->
        addUserViewModel.setFirstName(firstName)
    }

    fun setLastName(lastName: String) = liveInstance.addAction{ _, addUserViewModel ->
        addUserViewModel.setLastName(lastName)
    }

    fun setPhoneNumber(phoneNumber: String) = liveInstance.addAction{ _, addUserViewModel ->
        addUserViewModel.setPhoneNumber(phoneNumber)
    }

    fun setRoleKey(roleKey: String) = liveInstance.addAction{ _, addUserViewModel ->
        addUserViewModel.setRoleKey(roleKey)
    }

    /**
     * Handles a pending auth state at most once: a null state returns early, and otherwise the
     * state is cleared before dispatch, so a second call sees null and does nothing.
     */
    fun consumeResult() = liveInstance.addAction{ _, addUserViewModel ->
        val authState = addUserViewModel.authState ?: return@addAction
        addUserViewModel.authState = null
        when (authState) {
            // Only this case reaches observers, and it flushes each one, cast to Sink, without
            // writing anything first.
            UserExistsState ->
                eventObserverStore.forEachCallback {
                    (it as Sink).flush()
                }

            // These states are dropped here, having already been cleared above.
            AuthErrorState,
            ClockSkewState,
            NoInternetState,
            UnknownErrorState -> {
                // Do nothing
            }
        }
    }
}
