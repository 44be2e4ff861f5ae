/*
 * Drives a user-add screen from a UserAddFactory presenter, whose state is kept in a
 * SavedStateStore over the SavedStateHandle. View data flows into state, and the Sink callbacks
 * split presenter output over three conflated channels: write sends a user key, writeLine sends a
 * snackbar message and flush sends a completion flag. showSettingsDialog posts its own snackbar on
 * the same errorEvents channel as writeLine, so it can replace a presenter message that has not
 * been read yet. Both subscriptions are opened in init and ended in onCleared.
 */
package app.screens

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.invite.presenter.Sink
import app.invite.presenter.UserAddEventSender
import app.invite.presenter.UserAddFactory
import app.model.SettingsScreen
import app.model.SnackbarMessage
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.user.viewdata.UserAddViewData
import com.allator.probuild.R
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.channels.Channel

class SettingsViewModel(
    application: Application,
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Kept so that showSettingsDialog can resolve string resources after construction.
     */
    private val appContext = application
    val state: LiveData<UserAddViewData> = MutableLiveData()
    val userKeyEvents = Channel<String>(Channel.CONFLATED)
    val completionEvents = Channel<Boolean>(Channel.CONFLATED)
    val errorEvents = Channel<SnackbarMessage>(Channel.CONFLATED)
    /**
     * Declared before presenter and init so that it is already initialized when passed to
     * subscribe.
     */
    private val callbacks = object : Sink() {
        override fun write(userKey: String) {
            userKeyEvents.trySend(userKey)
        }

        override fun writeLine(message: String) {
            errorEvents.trySend(SnackbarMessage(message = message))
        }

        override fun flush() {
            completionEvents.trySend(true)
        }
    }
    private val presenter = UserAddFactory(
        dependencyProvider = dependencyProvider,
        appUser = users.getCurrentUser().toKeys(),
        appInstance = SavedStateStore(savedStateHandle),
    )
    val presenterState: UserAddEventSender
        get() = presenter.viewData as UserAddEventSender

    private val stateSubscription: () -> Unit
    private val eventsSubscription: () -> Unit

    init {
        stateSubscription = presenter.observeViewData { (it as UserAddViewData?)?.let { viewData -> forwardState(this, viewData) } }
        eventsSubscription = presenter.subscribe(callbacks)
    }

    fun showSettingsDialog() {
        // The snackbar carries button text and SettingsScreen.LAUNCH_SETTINGS as its action, along
        // with the message text.
        errorEvents.trySend(
            SnackbarMessage(
                message = appContext.getString(R.string.notifications_disabled_message),
                actionText = appContext.getString(R.string.notifications_settings_button),
                action = SettingsScreen.LAUNCH_SETTINGS,
            )
        )
    }

    private fun forwardState(vm: SettingsViewModel, viewData: UserAddViewData) {
        vm.state.setValueIfMutable(viewData)
    }

    override fun onCleared() {
        stateSubscription()
        eventsSubscription()
    }
}
