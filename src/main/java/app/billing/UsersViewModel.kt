/*
 * Drives a paywall dialog from a PaywallFactory built with the current user's keys and the saved
 * add-user flag. View data from the factory is posted to events, which subscriptionEvents exposes.
 * The dialog reports what it shows back through observeSubscriptionEvents. The factory's view
 * callbacks become navigation events on eventChannel or toasts. Both registrations are released
 * through addCloseable when the model is cleared.
 */
package app.billing

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.paywall.PaywallEventHandler
import app.paywall.PaywallFactory
import app.paywall.PaywallPresenterOptionsData
import app.paywall.PaywallView
import app.paywall.args.PaywallDialogArgs
import paywall.view.PaywallViewData
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import kotlinx.coroutines.channels.Channel

class UsersViewModel(
    private val application: Application,
    dependencyProvider: DependencyProvider,
    users: UserSessionManager,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * Arguments are read once at construction, and only isAddUserArea is used, forwarded as
     * isUserAddArea.
     */
    private val savedState = PaywallDialogArgs.fromSavedStateHandle(savedStateHandle)

    private val usersStore = PaywallFactory(
        dependencyProvider,
        users.currentUser.toKeys(),
        PaywallPresenterOptionsData(
            isUserAddArea = savedState.isAddUserArea
        )
    )

    /**
     * Calls eventHandler() on every read instead of keeping the result.
     */
    val state: PaywallEventHandler
        get() = usersStore.eventHandler()

    val events: LiveData<PaywallViewData> = MutableLiveData()

    // Unbounded buffer for one-off navigation events
    val eventChannel: Channel<UsersNavigationEvent> = Channel(Channel.UNLIMITED)

    /** The paywall view data that PaywallDialog shows. */
    val subscriptionEvents: LiveData<PaywallViewData> get() = events

    /** The view data that PaywallDialog shows last; its content acts on it. */
    var shownViewData: PaywallViewData? = null
        /**
         * Only observeSubscriptionEvents changes it, so it follows the dialog's latest report,
         * null included.
         */
        private set

    /** PaywallDialog reports each view data it shows. */
    fun observeSubscriptionEvents(viewData: PaywallViewData?) {
        shownViewData = viewData
    }

    /**
     * The events carry no data, so each is a single data object with value equality and a readable
     * toString.
     */
    interface UsersNavigationEvent {
        data object NavigateBack : UsersNavigationEvent
        data object SignOutUser : UsersNavigationEvent
        data object NavigateToDeleteUsers : UsersNavigationEvent
    }

    /**
     * Runs after the property initializers above it, so events and eventChannel exist if the
     * factory calls back during observeViewData or bindView.
     */
    init {
        val observer = usersStore.observeViewData { (it as PaywallViewData?)?.let { viewData -> events.setValueIfMutable(viewData) } }
        addCloseable { observer.invoke() }

        // Each loading or error callback sends one navigation event: showLoading sends
        // NavigateBack, hideLoading sends NavigateToDeleteUsers, and showError sends SignOutUser.
        // Because the channel is unlimited, trySend fails only if the channel is closed.
        val callbacks = usersStore.bindView(object : PaywallView {
            override fun showLoading() {
                eventChannel.trySend(UsersNavigationEvent.NavigateBack)
            }

            override fun hideLoading() {
                eventChannel.trySend(UsersNavigationEvent.NavigateToDeleteUsers)
            }

            override fun showError() {
                eventChannel.trySend(UsersNavigationEvent.SignOutUser)
            }

            override fun showMessage(message: String) {
                // Uses the application context, so the toast holds no reference to an Activity.
                Toast.makeText(application, message, Toast.LENGTH_SHORT).show()
            }
        })
        // Closeables run when the ViewModel is cleared, invoking the handle bindView returned.
        addCloseable { callbacks.invoke() }
    }
}
