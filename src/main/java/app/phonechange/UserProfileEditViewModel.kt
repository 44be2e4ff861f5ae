/*
 * Drives a user profile edit screen by merging the edited user from TeamUserViewModel, the
 * viewer's permissions and the team resource storage into one UserProfileEditResult. A change in
 * any of those sources, or in the local save, delete, role or validation state, calls
 * publishResult. publishResult rebuilds and emits the snapshot only while storage reports syncing
 * and both permissions and the user are loaded. Public actions change the private state through
 * setters that publish again. The role and delete actions go through confirmation steps, and a
 * user becoming deleted on the server makes each registered event observer save.
 */
package app.phonechange

import app.analytics.AnalyticsTracker
import app.invite.presenter.Editor
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.roles.PermissionsManager
import app.roles.Role
import app.saved.SavedStateRegistry
import app.team.resource.TeamImageKey
import app.team.resource.TeamResourceManager
import app.user.AppUser

class UserProfileEditViewModel(
    lifecycle: Lifecycle,
    analytics: AnalyticsTracker,
    collectionStore: DataStore,
    phoneNumbers: PhoneNumberFacade,
    aesCrypto: AesCrypto,
    private val teamResourcesFileStorage: TeamResourceManager,
    locale: LocaleSyncer,
    private val permissions: PermissionsManager,
    savedState: SavedStateRegistry,
    private val eventObservers: ObserverSet<Any?>,
    appUser: AppUser,
    private val userKey: String
) : ResultSource, Observable {

    /**
     * Confirming holds a self-role change that waits for approval. NotAllowed holds one refused
     * because isSelfRoleChangeRestricted returned true.
     */
    sealed class ChangeRoleState {
        data class Confirming(val roleKey: String) : ChangeRoleState()
        data class NotAllowed(val roleKey: String) : ChangeRoleState()
    }

    /**
     * requestDeleteConfirmation sets CONFIRMING, and confirmDelete may move a self-delete to
     * DOUBLE_CONFIRMING. deleteUser moves through DELETING to DELETED or DELETE_FAILED, and
     * resetDeleteState clears the state.
     */
    enum class DeleteState { CONFIRMING, DOUBLE_CONFIRMING, DELETING, DELETED, DELETE_FAILED }
    enum class SaveState { SAVING }

    /**
     * Source of the edited user's details, edit state and role, and the one that performs save and
     * delete.
     */
    val userStore = TeamUserViewModel(lifecycle, analytics, collectionStore, phoneNumbers, aesCrypto,
        savedState, teamResourcesFileStorage, true, appUser, userKey)
    /**
     * Used here only to ask whether userKey is the last admin.
     */
    private val roleChecker = UserListViewModel(lifecycle, aesCrypto, collectionStore, phoneNumbers,
        teamResourcesFileStorage, analytics, permissions, locale, savedState, appUser, false)

    /**
     * Stays null until publishResult first gets past all of its guards.
     */
    private val resultHolder = ObservableValue<UserProfileEditResult>(null)

    override val result: ObservableValue<UserProfileEditResult> get() = resultHolder

    private val refreshListener = object : Observer {
        override fun onChanged() {
            publishResult()
        }
    }

    /**
     * Besides republishing, passes the user's server-deleted flag on so the pending-delete
     * transition can react.
     */
    private val stateListener = object : Observer {
        override fun onChanged() {
            publishResult()
            setPendingDelete(userStore.result.value?.state?.isDeletedOnServer)
        }
    }

    init {
        userStore.observe(stateListener)
        permissions.result.observe { publishResult() }
        teamResourcesFileStorage.observeLocalized(refreshListener)
    }

    private var saveState: SaveState? = null
    private var deleteState: DeleteState? = null
    private var changeRoleState: ChangeRoleState? = null
    private var pendingDelete: Boolean? = null
    private var requiredError: Boolean = false

    private fun setChangeRoleState(state: ChangeRoleState?) {
        changeRoleState = state
        publishResult()
    }
    private fun setDeleteState(state: DeleteState?) {
        deleteState = state
        publishResult()
    }
    /**
     * Acts only on a real change. A move to true asks each event observer, taken as an Editor, to
     * save. It does not publish.
     */
    private fun setPendingDelete(pending: Boolean?) {
        if (pendingDelete != pending) {
            pendingDelete = pending
            if (pending == true) {
                eventObservers.forEachCallback { (it as Editor).save() }
            }
        }
    }

    /**
     * Publishes only when the flag flips, so repeated validation failures cause no extra
     * emissions.
     */
    private fun setRequiredError(required: Boolean) {
        if (requiredError != required) {
            requiredError = required
            publishResult()
        }
    }
    private fun setSaveState(state: SaveState?) {
        saveState = state
        publishResult()
    }

    /**
     * Returns without emitting until storage is syncing, permissions are known and the user is
     * loaded, so observers never see a partial snapshot.
     */
    private fun publishResult() {
        if (!teamResourcesFileStorage.isSyncing()) return
        val perms = permissions.result.value ?: return
        val user = userStore.result.value ?: return
        val deleteConfirmState = when (deleteState) {
            // For example, DOUBLE_CONFIRMING gives deleteDoubleConfirm = true. Any other delete
            // state, including DELETING, gives a null pendingDelete.
            DeleteState.CONFIRMING, DeleteState.DOUBLE_CONFIRMING -> UserPendingDeleteResult(user = user,
                deleteDoubleConfirm = deleteState == DeleteState.DOUBLE_CONFIRMING,
                deleteUserIsLastAdmin = isSelfRoleChangeRestricted())
            else -> null
        }
        resultHolder.setValue(UserProfileEditResult(
            canPhoneNumberBeChanged = canChangePhoneNumber(),
            canRoleBeChanged = canChangeRole(),
            canNameBeChanged = canChangeName(),
            canAvatarBeChanged = canChangeAvatar(),
            canBeDeleted = canDeleteUser(),
            canSeeDevices = perms.isSupportAgent,
            deleteState = deleteState,
            saveState = saveState,
            changeRoleState = changeRoleState,
            isModified = isModified(),
            pendingDelete = deleteConfirmState,
            requiredError = requiredError,
            user = user,
        ))
    }

    /**
     * Avatar, delete and name edits are allowed on one's own profile or for an admin.
     */
    private fun canChangeAvatar() =
        userStore.result.value?.details?.isMe == true || permissions.result.value?.role == Role.ADMIN
    private fun canDeleteUser() =
        userStore.result.value?.details?.isMe == true || permissions.result.value?.role == Role.ADMIN
    private fun canChangeName() =
        userStore.result.value?.details?.isMe == true || permissions.result.value?.role == Role.ADMIN
    /**
     * The user's own profile does not count here: only admins or support agents may change a phone
     * number.
     */
    private fun canChangePhoneNumber() =
        permissions.result.value?.role == Role.ADMIN || permissions.result.value?.isSupportAgent == true
    private fun canChangeRole() = permissions.result.value?.role == Role.ADMIN
    /**
     * Counts pending storage changes, such as a staged avatar, as well as edits to the user's
     * fields.
     */
    private fun isModified() = userStore.result.value?.state?.isModified == true ||
        teamResourcesFileStorage.hasChanges()
    private fun isSelfRoleChangeRestricted() = roleChecker.isLastAdmin(userKey)

    fun clearChangeRoleState() {
        setChangeRoleState(null)
    }

    /**
     * Only a Confirming state writes its stored roleKey into userStore. Any other state is simply
     * cleared.
     */
    fun cancelRoleChange() {
        (changeRoleState as? ChangeRoleState.Confirming)?.let {
            userStore.role = Role.fromKey(it.roleKey)
        }
        setChangeRoleState(null)
    }

    fun changeRole(roleKey: String) {
        // An admin changing their own role must confirm first, or is refused when restricted
        if (userStore.result.value?.details?.isMe == true && userStore.role?.key == Role.ADMIN.key) {
            // For example, a self-admin choosing the admin key again clears the state. Choosing
            // another key records NotAllowed or Confirming and leaves userStore.role untouched.
            setChangeRoleState(if (roleKey != userStore.role?.key) {
                if (isSelfRoleChangeRestricted()) ChangeRoleState.NotAllowed(roleKey) else
                    ChangeRoleState.Confirming(roleKey)
            } else {
                null
            })
        } else {
            // Any other case applies the role at once with no confirmation.
            userStore.role = Role.fromKey(roleKey)
            setChangeRoleState(null)
        }
    }

    suspend fun saveUser(): Boolean {
        // SAVING is published before validation, so each early return below must reset it to null.
        setSaveState(SaveState.SAVING)
        val firstName = userStore.firstName
        if (firstName.isNullOrBlank()) {
            setRequiredError(true)
            setSaveState(null)
            return false
        }
        val lastName = userStore.lastName
        if (lastName.isNullOrBlank()) {
            setRequiredError(true)
            setSaveState(null)
            return false
        }
        setRequiredError(false)
        // Storage refresh runs only after the user save succeeds. Its result becomes the return
        // value.
        val savingResult = if (!userStore.saveAndAwait()) false else {
            val result = teamResourcesFileStorage.refreshAndCleanup()
            result
        }
        setSaveState(null)
        return savingResult
    }

    /**
     * Removes only this user's avatar resource from storage.
     */
    fun leaveTeam() {
        teamResourcesFileStorage.removeTeamResource(TeamImageKey.Avatar(userKey))
    }

    /**
     * Stages the file as this user's avatar. The save flow later refreshes storage.
     */
    fun uploadFile(devicePath: String, filename: String, size: Long, mimeType: String?) {
        teamResourcesFileStorage.storeResource(devicePath, filename, size, mimeType, TeamImageKey.Avatar(userKey))
    }

    /**
     * True once publishResult has emitted at least one snapshot.
     */
    override fun hasResult(): Boolean = resultHolder.value != null

    fun resetDeleteState() {
        setDeleteState(null)
    }

    suspend fun confirmDelete() {
        // Deleting oneself asks for a second confirmation
        if (userStore.result.value?.details?.isMe == true &&
            deleteState == DeleteState.CONFIRMING) {
            setDeleteState(DeleteState.DOUBLE_CONFIRMING)
        } else {
            // A second confirmation, another user's profile, or no prior confirmation all delete
            // at once.
            deleteUser()
        }
    }

    /**
     * Bypasses the confirmation states entirely.
     */
    suspend fun deleteAccount() {
        deleteUser()
    }

    fun requestDeleteConfirmation() {
        setDeleteState(DeleteState.CONFIRMING)
    }

    private suspend fun deleteUser() {
        // DELETING is published before the suspending call, so observers see progress until it
        // returns.
        setDeleteState(DeleteState.DELETING)
        val deleted = userStore.deleteUser()
        setDeleteState(if (deleted) DeleteState.DELETED else DeleteState.DELETE_FAILED)
    }

    /**
     * Forwards each change of the held result to the given observer.
     */
    override fun observe(observer: Observer) = resultHolder.observe { observer.onChanged() }
}
