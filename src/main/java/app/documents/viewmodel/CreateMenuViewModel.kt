/*
 * Builds a document list for the current user and turns it into screen state and one-shot events.
 * The list is set up from the navigation args, and its view data is copied into LiveData. The list
 * component's lifecycle callbacks and scroll requests become ListEvent values on an unbounded
 * channel. Both subscriptions are opened in init and closed through addCloseable when the
 * ViewModel is cleared.
 */
package app.documents.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.document.args.DocumentUserListFragmentArgs
import app.document.edit.DocumentListComponent
import app.document.edit.DocumentUserListOptions
import app.document.edit.PresenterLifecycleListener
import app.document.edit.SearchPresenter
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.viewdata2.DocumentsListViewData
import kotlinx.coroutines.channels.Channel

class CreateMenuViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Read from the SavedStateHandle; only isSelecting is used here, to set the list options.
     */
    val args = DocumentUserListFragmentArgs.fromSavedStateHandle(savedStateHandle)

    private val _viewState = MutableLiveData<DocumentsListViewData>()
    /**
     * With UNLIMITED capacity trySend never fails for lack of space, so events sent while nothing
     * is collecting stay queued until the screen reads them.
     */
    private val _events = Channel<ListEvent>(capacity = Channel.UNLIMITED)

    private val dataSource = DocumentListComponent(
        dependencyProvider = dependencyProvider,
        appUser = users.getCurrentUser().toKeys(),
        options = DocumentUserListOptions(args.isSelecting)
    )

    init {
        // The cast expects the component to emit only DocumentsListViewData; any other type throws
        // ClassCastException.
        val viewStateSubscription = dataSource.observeViewData { viewData ->
            _viewState.setValueIfMutable(viewData as DocumentsListViewData)
        }
        addCloseable { viewStateSubscription() }

        val dataSubscription = dataSource.subscribe(object : PresenterLifecycleListener() {

            // A start callback queues CreateEstimateEvent, and a stop callback queues
            // CreateInvoiceEvent.
            override fun onStart() {
                _events.trySend(ListEvent.CreateEstimateEvent)
            }

            override fun onStop() {
                _events.trySend(ListEvent.CreateInvoiceEvent)
            }
        })
        addCloseable { dataSubscription() }
    }

    val eventChannel: Channel<ListEvent>
        get() = _events

    val viewState: LiveData<DocumentsListViewData>
        get() = _viewState

    /**
     * The getter casts the component's current viewData again on every access.
     */
    val presenter: SearchPresenter
        get() = dataSource.viewData as SearchPresenter

    fun scrollToTop() {
        _events.trySend(ListEvent.ScrollToTopEvent)
    }

    sealed interface ListEvent {

        data object CreateInvoiceEvent : ListEvent
        data object CreateEstimateEvent : ListEvent
        data object ScrollToTopEvent : ListEvent
    }


}
