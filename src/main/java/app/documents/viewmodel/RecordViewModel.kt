/*
 * Backs a payment edit screen for the document and payment keys in the navigation args. A
 * PaymentEditModule gets a SavedStateStore wrapping the same SavedStateHandle, and its view data
 * is copied into viewState. Its callbacks feed two conflated channels: item add and remove
 * messages, and a success flag on reset. The two unsubscribe functions are kept as fields and
 * called in onCleared.
 */
package app.documents.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.document.args.PaymentEditFragmentArgs
import app.document.edit.PaymentEditModule
import app.document.edit.PaymentEditPresenter
import app.document.edit.PaymentEditPresenterOptionsData
import app.document.edit.PresenterCallbacks
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.viewdata2.PaymentEditViewData
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.channels.Channel

class RecordViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    private val _viewState = MutableLiveData<PaymentEditViewData>()
    /**
     * CONFLATED keeps only the latest value. If two messages arrive before the screen collects,
     * only the second is delivered.
     */
    private val _events = Channel<String>(Channel.CONFLATED)
    private val _success = Channel<Boolean>(Channel.CONFLATED)
    private val args = PaymentEditFragmentArgs.fromSavedStateHandle(savedStateHandle)
    private val id = args.documentKey

    /**
     * Despite its name, this holds the payment key and is passed as paymentKey.
     */
    private val entityType = args.paymentKey

    private val savedStore = SavedStateStore(savedStateHandle)

    private val dataSource = PaymentEditModule(
        dependencyProvider = dependencyProvider,
        store = savedStore,
        appUser = users.currentUser.toKeys(),
        options = PaymentEditPresenterOptionsData(
            documentKey = id,
            paymentKey = entityType
        )
    )

    /**
     * Initializers run in source order, so dataSource already exists when this subscription and
     * the next one are made.
     */
    private val stopCollecting = dataSource.observeViewData { _viewState.setValueIfMutable(it as PaymentEditViewData) }

    private val stopListening = dataSource.subscribe(object : PresenterCallbacks() {
        // A reset is reported as success by sending true.
        override fun onReset() {
            _success.trySend(true)
        }

        override fun onItemAdded(message: String) {

            _events.trySend(message)
        }

        override fun onItemRemoved(message: String) {
            _events.trySend(message)
        }
    })

    val repository: PaymentEditPresenter
        get() = dataSource.viewData as PaymentEditPresenter
    val successChannel: Channel<Boolean>
        get() = _success

    val viewState: LiveData<PaymentEditViewData>
        get() = _viewState

    val messageChannel: Channel<String>
        get() = _events


    /**
     * This class does not use addCloseable, so both subscriptions end here when the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        stopCollecting()
        stopListening()
    }
}
