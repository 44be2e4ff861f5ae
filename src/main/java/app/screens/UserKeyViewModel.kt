/*
 * Runs a profile edit screen through a ProfileFeature presenter, which gets the userKey navigation
 * argument and a SavedStateStore over the same SavedStateHandle. View data goes to state. The
 * Editor listener sends both setTitle and setSubtitle text to errorEvents, and it turns save into
 * a true on successEvents. Subscriptions are made in init and released in onCleared.
 */
package app.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.invite.presenter.Editor
import app.invite.presenter.ProfileFeature
import app.invite.presenter.ProfilePresenter
import app.invite.presenter.ProfileRequest
import app.nav.args.UserProfileEditFragmentArgs
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.user.viewdata.UserProfileEditViewData
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.channels.Channel

class UserKeyViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val state: LiveData<UserProfileEditViewData> = MutableLiveData()
    val errorEvents = Channel<String>(Channel.CONFLATED)
    val successEvents = Channel<Boolean>(Channel.CONFLATED)
    /**
     * Declared before init so it is already set when passed to subscribe. Because errorEvents is
     * conflated, a setSubtitle right after setTitle replaces the unread title text.
     */
    private val listener = object : Editor() {
        override fun setTitle(message: String) {
            errorEvents.trySend(message)
        }

        override fun setSubtitle(message: String) {
            errorEvents.trySend(message)
        }

        override fun save() {
            successEvents.trySend(true)
        }
    }
    val userKey: String =
        UserProfileEditFragmentArgs.fromSavedStateHandle(savedStateHandle).userKey
    private val presenter = ProfileFeature(
        dependencyProvider = dependencyProvider,
        store = SavedStateStore(savedStateHandle),
        appUser = users.getCurrentUser().toKeys(),
        options = ProfileRequest(userKey = userKey),
    )
    /**
     * Its type is inferred as ProfilePresenter from the cast, which throws if the view data is of
     * another type.
     */
    val presenterState
        get() = presenter.viewData as ProfilePresenter

    private val stateSubscription: () -> Unit
    private val eventsSubscription: () -> Unit

    init {
        stateSubscription = presenter.observeViewData {
            (it as UserProfileEditViewData?)?.let { viewData -> forwardState(this, viewData) }
        }
        eventsSubscription = presenter.subscribe(listener)
    }

    private fun forwardState(vm: UserKeyViewModel, viewData: UserProfileEditViewData) {
        vm.state.setValueIfMutable(viewData)
    }

    override fun onCleared() {
        stateSubscription()
        eventsSubscription()
    }
}
