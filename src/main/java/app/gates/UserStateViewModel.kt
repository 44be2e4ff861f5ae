package app.gates

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import permissions.PermissionChecker
import app.account.AccountViewData
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.ui2.setValueIfMutable
import app.ui2.toKeys

/**
 * ViewModel that exposes the current user's account view data as a LiveData.
 */
class UserStateViewModel(
    dependencyProvider: DependencyProvider,
    users: UserSessionManager
) : ViewModel()
{
    private val store: PermissionChecker
    // Set up before init, whose subscription may deliver a state at once.
    private val liveState: LiveData<AccountViewData> = MutableLiveData()
    private val disposer: () -> Unit

    init
    {
        // The store is scoped to the keys of the current session user.
        val modelUser = users.currentUser.toKeys()
        store = PermissionChecker(dependencyProvider, modelUser)
        // Each account state is pushed into liveState; the disposer is kept for onCleared.
        disposer = store.subscribe() { liveState.setValueIfMutable(it) }
    }

    val state: LiveData<AccountViewData> get() = liveState

    /**
     * Ends the store subscription with the ViewModel.
     */
    override fun onCleared() = disposer()
}
