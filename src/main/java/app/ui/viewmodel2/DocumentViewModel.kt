/*
 * Connects a company-profile presenter scope to a screen. Construction builds the scope from the
 * saved state and the current user, registers a callback that turns save, delete and error
 * outcomes into channel sends, and mirrors navigation states into LiveData. Both channels are
 * conflated, so a slow reader sees only the latest value. onCleared releases the navigation
 * observer and then the callback registration.
 */
package app.ui.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.teamprofile.viewdata.Navigator
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import com.allator.probuild.app.common.model.api.SavedStateStore
import company.profile.CompanyProfileActions
import company.profile.CompanyProfileScope
import company.profile.ProfileCallback
import company.profile.ProfileOptions
import app.di.DependencyProvider
import kotlinx.coroutines.channels.Channel

class DocumentViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle

) : ViewModel() {

    private val presenter: CompanyProfileScope
    private val disposeUpdates: () -> Unit
    private val disposeCollector: () -> Unit

    /**
     * Created mutable but exposed read-only; forwardState writes through setValueIfMutable.
     */
    private val stateLiveData: LiveData<Navigator> = MutableLiveData()

    val state: LiveData<Navigator> get() = stateLiveData
    val messageChannel: Channel<String>
    val eventChannel: Channel<Boolean>

    /**
     * A save or a delete becomes a true event and an error becomes a message. Cancelling is deliberately
     * ignored.
     */
    private val callback: ProfileCallback = object : ProfileCallback {
        override fun onSaved() {
            // trySend on a conflated channel never suspends; an unread earlier value is replaced.
            eventChannel.trySend(true)
        }

        override fun onDeleted() {
            eventChannel.trySend(true)
        }

        override fun onError(message: String) {
            messageChannel.trySend(message)
        }

        override fun onCancelled() {
        }
    }

    init {

        // The channels are assigned before attach, so a callback fired during registration finds
        // them set.
        messageChannel = Channel(Channel.CONFLATED)
        eventChannel = Channel(Channel.CONFLATED)

        presenter = CompanyProfileScope(
            global = dependencyProvider,
            handle = SavedStateStore(savedStateHandle),
            user = users.currentUser.toKeys(),
            options = ProfileOptions(
                isStreamingUi = false
            )
        )
        // attach returns the function that undoes this registration; onCleared calls it.
        disposeUpdates = presenter.attach(callback)
        disposeCollector = presenter.observeNavigation(::forwardState)
    }

    /**
     * The cast throws ClassCastException if the scope's actions are not CompanyProfileActions.
     */
    fun getPresenter() = presenter.actions() as CompanyProfileActions

    private fun forwardState(navigator: Navigator) {
        stateLiveData.setValueIfMutable(navigator)
    }

    override fun onCleared() {
        disposeCollector()
        disposeUpdates()
    }
}
