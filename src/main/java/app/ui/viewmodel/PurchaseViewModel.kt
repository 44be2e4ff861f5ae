package app.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.client.CheckoutCallbacks
import app.client.ClientPresenter
import app.client.ClientPresenterOptionsData
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.viewdata.client.ClientViewData
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.channels.Channel

class PurchaseViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val listener =
        object : CheckoutCallbacks {
            // Purchase details are ignored; only success and the client's deletion are forwarded to events.
            override fun onPurchase(
                clientKey: String,
                plan: String?,
                monthlyRate: Double?,
                monthlyExtraUserRate: Double?
            ) = Unit


            override fun onSuccess() {
                // A conflated channel never suspends, so trySend always succeeds, and an unread
                // earlier value is replaced.
                events.trySend(true)
            }

            // The previewed client was deleted: the preview leaves as after a success.
            override fun onFormEvent() = onSuccess()

            // Errors and cancellations send no event.
            override fun onError(message: String) {
            }

            override fun onCancel(message: String) {
            }

        }

    /** The previewed client's key, the navigation argument clientKey. */
    val clientKey: String? = savedStateHandle.get<String>("clientKey")

    val state: LiveData<ClientViewData> = MutableLiveData()

    val events: Channel<Boolean> = Channel(Channel.CONFLATED)

    /**
     * Must stay below args, because property initializers run in declaration order and this one
     * reads clientKey.
     */
    private val controller: ClientPresenter =
        run {
            val savedStateStore = SavedStateStore(savedStateHandle)
            val appUser = users.getCurrentUser().toKeys()

            val options = ClientPresenterOptionsData(clientKey)
            ClientPresenter(dependencyProvider, savedStateStore, appUser, options)
        }


    init {
        // Both registrations return an unregister function that runs when the view model closes.
        val unregisterCallback = controller.observeViewData { publishState(it as ClientViewData) }
        addCloseable(AutoCloseable { unregisterCallback() })
        val unregisterListener = controller.subscribe(listener)
        addCloseable(AutoCloseable { unregisterListener() })
    }

    private fun publishState(it: ClientViewData) {
        state.setValueIfMutable(it)
    }

}
