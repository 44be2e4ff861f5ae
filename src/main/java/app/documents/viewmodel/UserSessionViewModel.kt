/*
 * Connects a DefaultAppUserProvider store to LiveData for a payment list screen. The store is
 * built from the current user's keys and from the document key read from the navigation arguments.
 * Each view data it emits is cast to PaymentListViewData and published. The disposer returned by
 * observeViewData is called in onCleared, which ends the subscription.
 */
package app.documents.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.document.args.PaymentListFragmentArgs
import app.document.edit.DefaultAppUserProvider
import app.document.edit.DocumentEditParams
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.viewdata2.PaymentListViewData

class UserSessionViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val stateLiveData: LiveData<PaymentListViewData> = MutableLiveData()
    /**
     * Read from the fragment arguments held in saved state, and passed to the store through
     * DocumentEditParams.
     */
    val teamId = PaymentListFragmentArgs.fromSavedStateHandle(savedStateHandle).documentKey

    private val store = DefaultAppUserProvider(
            dependencyProvider,
            users.currentUser.toKeys(),
            DocumentEditParams(teamId)
    )

    private val disposeAction = store.observeViewData {
        // The cast assumes the store only emits PaymentListViewData for these params.
        stateLiveData.setValueIfMutable(it as PaymentListViewData)
    }

    val state: LiveData<PaymentListViewData>
        get() = stateLiveData

    override fun onCleared() {
        disposeAction()
    }

}
