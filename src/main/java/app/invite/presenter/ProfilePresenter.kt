/*
 * Turns screen events into actions queued on a ScopedStateHolder, and each action receives the
 * current LocalizedState and the UserProfileEditViewModel. Most methods forward one call to the
 * view model. The delete and save paths also report the outcome to every registered observer, cast
 * to Editor, using localized messages. The delete outcome is read from the view model's result
 * right after the call.
 */
package app.invite.presenter

import app.device.files.InputFile
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.phonechange.UserProfileEditResult
import app.phonechange.UserProfileEditViewModel
import app.phonechange.UserProfileEditViewModel.DeleteState
import localize.LocalizedState

class ProfilePresenter(
    private val liveInstance: ScopedStateHolder<LocalizedState, UserProfileEditViewModel>,
    private val observers: ObserverSet<Any?>
) {
    /**
     * sizeInBytes is widened to Long before the call; the other file fields pass through as they
     * are.
     */
    fun uploadFile(file: InputFile) {
        liveInstance.addAction { _, viewModel ->
            viewModel.uploadFile(
                file.devicePath,
                file.filename,
                file.sizeInBytes.toLong(),
                file.contentType
            )
        }
    }

    /**
     * Writes straight to the view model's userStore; within this class, only toggleNotifications
     * calls saveUser.
     */
    fun setFirstName(firstName: String) {
        liveInstance.addAction { _, viewModel ->
            viewModel.userStore.firstName = firstName
        }
    }

    fun setLastName(lastName: String) {
        liveInstance.addAction { _, viewModel ->
            viewModel.userStore.lastName = lastName
        }
    }

    fun reset() {
        liveInstance.addAction { _, viewModel ->
            viewModel.resetDeleteState()
        }
    }

    /**
     * Calls confirmDelete, then passes whatever deleteState the result holds at that moment to
     * observeResult.
     */
    fun refreshProfile() {
        liveInstance.addAction { localized, viewModel ->
            viewModel.confirmDelete()
            observeResult(localized, viewModel)
        }
    }

    /**
     * Follows the same steps as refreshProfile, but runs deleteAccount before reporting.
     */
    fun reloadProfile() {
        liveInstance.addAction { localized, viewModel ->
            viewModel.deleteAccount()
            observeResult(localized, viewModel)
        }
    }

    /**
     * Only asks the view model for a delete confirmation; no observer is notified here.
     */
    fun clearCache() {
        liveInstance.addAction { _, viewModel ->
            viewModel.requestDeleteConfirmation()
        }
    }

    /**
     * Calls leaveTeam without notifying any observer.
     */
    fun refreshAvatar() {
        liveInstance.addAction { _, viewModel ->
            viewModel.leaveTeam()
        }
    }

    fun cancelRoleChange() {
        liveInstance.addAction { _, viewModel ->
            viewModel.clearChangeRoleState()
        }
    }

    /**
     * Applies the role that the confirmation asked about (the view model's cancelRoleChange sets
     * the pending role, then clears the prompt).
     */
    fun confirmRoleChange() {
        liveInstance.addAction { _, viewModel ->
            viewModel.cancelRoleChange()
        }
    }

    fun setRole(roleKey: String) {
        liveInstance.addAction { _, viewModel ->
            viewModel.changeRole(roleKey)
        }
    }

    /**
     * The boolean from saveUser picks the message. On true, each observer gets a success subtitle
     * and then save(). On false, each gets only a failure title.
     */
    fun toggleNotifications() {
        liveInstance.addAction { localized, viewModel ->
            val booleanValue = viewModel.saveUser()
            observers.forEachCallback {
                // Every observer in the set must be an Editor, otherwise the cast throws a
                // ClassCastException.
                val observer = it as Editor
                if (booleanValue) {
                    observer.setSubtitle(localized.locale.saveSucceededMessage())
                    observer.save()
                } else {
                    observer.setTitle(localized.locale.userSaveFailedMessage())
                }
            }
        }
    }

    /**
     * A null result, or any deleteState other than DELETED and DELETE_FAILED, leaves the observers
     * untouched.
     */
    private fun observeResult(localized: LocalizedState, viewModel: UserProfileEditViewModel) {
        observers.forEachCallback {
            val observer = it as Editor
            // The cast targets a nullable type, so a null result reaches the else branch instead
            // of throwing.
            when ((viewModel.result.value as UserProfileEditResult?)?.deleteState) {
                DeleteState.DELETED -> observer.setSubtitle(localized.locale.deletedMessage())
                DeleteState.DELETE_FAILED -> observer.setTitle(localized.locale.deleteFailedMessage())
                else -> {
                    // Do nothing
                }
            }
        }
    }
}
