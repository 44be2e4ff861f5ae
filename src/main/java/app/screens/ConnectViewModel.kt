/*
 * Bridges an InvitePresenterComponent to the UI. The presenter's view data is pushed into the
 * state LiveData, and messages arriving through the Remover callback become snackbar messages on
 * errorEvents. The presenter is built from the navigation arguments in the SavedStateHandle and
 * the current user's keys, and it shares that handle through a SavedStateStore. Both subscriptions
 * are opened in init, and the functions they return are called in onCleared.
 */
package app.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.invite.presenter.FragmentKtExt
import app.invite.presenter.InvitePresenterComponent
import app.invite.presenter.Remover
import app.invite.presenter.UserInvitePresenterOptionsData
import app.model.SnackbarMessage
import app.nav.args.UserInviteFragmentArgs
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.user.viewdata.UserInviteViewData
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.channels.Channel

class ConnectViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val state: LiveData<UserInviteViewData> = MutableLiveData()
    /**
     * Conflated, so an unread message is replaced by a newer one and trySend never suspends.
     */
    val errorEvents = Channel<SnackbarMessage>(Channel.CONFLATED)
    private val callbacks = object : Remover() {
        override fun remove(param1: String) {
            errorEvents.trySend(SnackbarMessage(message = param1))
        }
    }
    private val presenter = UserInviteFragmentArgs.fromSavedStateHandle(savedStateHandle).let { args ->
        InvitePresenterComponent(
            dependencyProvider = dependencyProvider,
            store = SavedStateStore(savedStateHandle),
            appUser = users.getCurrentUser().toKeys(),
            options = UserInvitePresenterOptionsData(args.userKey, args.isFirstInvitation),
        )
    }
    /**
     * The cast throws ClassCastException if the presenter's view data is not a FragmentKtExt.
     */
    val presenterState: FragmentKtExt
        get() = presenter.viewData as FragmentKtExt

    private val stateSubscription: () -> Unit
    private val eventsSubscription: () -> Unit

    init {
        // Kotlin runs initializers in textual order, so this must come after callbacks and
        // presenter; null view data is skipped.
        stateSubscription = presenter.observeViewData { (it as UserInviteViewData?)?.let { viewData -> forwardState(this, viewData) } }
        eventsSubscription = presenter.subscribe(callbacks)
    }

    private fun forwardState(vm: ConnectViewModel, viewData: UserInviteViewData) {
        vm.state.setValueIfMutable(viewData)
    }

    override fun onCleared() {
        stateSubscription()
        eventsSubscription()
    }
}
