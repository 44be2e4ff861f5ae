/*
 * Feeds an InviteLiveComponent's view data into the state LiveData for a user list screen. The
 * component gets isSelecting from the navigation arguments in the SavedStateHandle and the current
 * user's keys. There are no event channels; the one subscription is opened in init and released in
 * onCleared.
 */
package app.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.invite.presenter.InviteLiveComponent
import app.invite.presenter.UserListOptionsData
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.user.viewdata.UserListViewData
import com.allator.probuild.app.users.ui.UserListFragmentArgs

class FlagViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val state: LiveData<UserListViewData> = MutableLiveData()
    private val presenter = UserListFragmentArgs.fromSavedStateHandle(savedStateHandle).let { args ->
        InviteLiveComponent(
            dependencyProvider = dependencyProvider,
            appUser = users.getCurrentUser().toKeys(),
            options = UserListOptionsData(args.isSelecting),
        )
    }

    private val stateSubscription: () -> Unit

    init {
        // A null value is ignored, while a non-null value of another type makes the cast throw.
        stateSubscription = presenter.observeViewData { (it as UserListViewData?)?.let { viewData -> forwardState(this, viewData) } }
    }

    private fun forwardState(vm: FlagViewModel, viewData: UserListViewData) {
        vm.state.setValueIfMutable(viewData)
    }

    override fun onCleared() {
        stateSubscription()
    }
}
