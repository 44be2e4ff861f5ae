/*
 * Connects a PhoneNumberChangeAddFactory presenter, keyed by the userKey navigation argument, to
 * the screen. View data goes to state, and each refresh call on the subscribed Refreshable becomes
 * a NavigateBackAddEvent on events. Both subscriptions are released through addCloseable, so
 * clearing the ViewModel closes them without an onCleared override.
 */
package app.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.invite.presenter.PhoneNumberActions
import app.invite.presenter.PhoneNumberChangeAddFactory
import app.invite.presenter.PhoneNumberChangeAddPresenterOptionsData
import app.invite.presenter.Refreshable
import app.nav.args.PhoneNumberChangeAddFragmentArgs
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.user.viewdata.PhoneNumberChangeAddViewData
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.channels.Channel

class ScreenArgsViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val args = PhoneNumberChangeAddFragmentArgs.fromSavedStateHandle(savedStateHandle)
    val state: LiveData<PhoneNumberChangeAddViewData> = MutableLiveData()
    /**
     * Conflated, so an unreceived back-navigation event is replaced rather than queued, and
     * trySend never suspends.
     */
    val events = Channel<ScreenEvent>(Channel.CONFLATED)

    private val presenter = PhoneNumberChangeAddFactory(
        dependencyProvider = dependencyProvider,
        appUser = users.getCurrentUser().toKeys(),
        appInstance = SavedStateStore(savedStateHandle),
        options = PhoneNumberChangeAddPresenterOptionsData(args.userKey),
    )
    /**
     * Throws ClassCastException if the presenter's current view data is not a PhoneNumberActions.
     */
    val presenterState: PhoneNumberActions
        get() = presenter.viewData as PhoneNumberActions

    init {
        val unsubscribe = presenter.observeViewData { (it as PhoneNumberChangeAddViewData?)?.let { viewData -> forwardState(this, viewData) } }
        // Registered right after subscribing, so the observer is removed when the ViewModel is
        // cleared.
        addCloseable(AutoCloseable { unsubscribe() })
        val detach = presenter.subscribe(object : Refreshable() {
            override fun refresh() {
                events.trySend(ScreenEvent.NavigateBackAddEvent)
            }
        })
        addCloseable(AutoCloseable { detach() })
    }

    private fun forwardState(vm: ScreenArgsViewModel, viewData: PhoneNumberChangeAddViewData) {
        vm.state.setValueIfMutable(viewData)
    }

    sealed interface ScreenEvent {
        data object NavigateBackAddEvent : ScreenEvent
    }
}
