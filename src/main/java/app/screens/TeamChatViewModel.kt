/*
 * Binds a TimesheetComponent to a profile screen; its teamId option is the userKey navigation
 * argument. View data is forwarded into state. The Loader listener turns load calls into
 * chatDataEvents and cancel calls into completionEvents, and each channel is conflated, so only
 * the latest unread value is kept. Subscriptions opened in init are released in onCleared.
 */
package app.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.crypto2.StringEncryptor
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.invite.presenter.ActiveTimesheetBinder
import app.invite.presenter.Loader
import app.invite.presenter.TimesheetComponent
import app.invite.presenter.TimesheetOptions
import app.nav.args.UserProfilePreviewFragmentArgs
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.user.viewdata.EnsuredChatViewData
import app.user.viewdata.UserProfileViewData
import kotlinx.coroutines.channels.Channel

class TeamChatViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val state: LiveData<UserProfileViewData> = MutableLiveData()
    val loadingEvents = Channel<String>(Channel.CONFLATED)
    val chatDataEvents = Channel<EnsuredChatViewData>(Channel.CONFLATED)
    val completionEvents = Channel<Boolean>(Channel.CONFLATED)
    private val teamDataEncryptor: StringEncryptor = users.currentUser.teamDataEncryptor
    /**
     * Read once from the SavedStateHandle at construction. It must be initialized before
     * presenter, which passes it as teamId.
     */
    val userKey: String =
        UserProfilePreviewFragmentArgs.fromSavedStateHandle(savedStateHandle).userKey
    /**
     * Both callbacks use trySend, which never suspends on a conflated channel, so these callbacks
     * return at once.
     */
    private val listener = object : Loader() {
        override fun load(ensuredChatViewData: EnsuredChatViewData) {
            chatDataEvents.trySend(ensuredChatViewData)
        }

        override fun cancel() {
            completionEvents.trySend(true)
        }
    }
    private val presenter = TimesheetComponent(
        dependencyProvider = dependencyProvider,
        appUser = users.currentUser.toKeys(),
        options = TimesheetOptions(
            teamId = userKey,
        ),
    )
    /**
     * Throws ClassCastException when the presenter's view data is not an ActiveTimesheetBinder.
     */
    val presenterState: ActiveTimesheetBinder
        get() = presenter.viewData as ActiveTimesheetBinder

    private val stateSubscription: () -> Unit
    private val eventsSubscription: () -> Unit

    /**
     * Placed after userKey, listener and presenter, which must already be initialized.
     */
    init {
        stateSubscription = presenter.observeViewData { (it as UserProfileViewData?)?.let { viewData -> forwardState(this, viewData) } }
        eventsSubscription = presenter.subscribe(listener)
    }

    private fun forwardState(vm: TeamChatViewModel, viewData: UserProfileViewData) {
        vm.state.setValueIfMutable(viewData)
    }

    /**
     * Calls the functions returned by observeViewData and subscribe, which ends both
     * subscriptions.
     */
    override fun onCleared() {
        stateSubscription()
        eventsSubscription()
    }
}
