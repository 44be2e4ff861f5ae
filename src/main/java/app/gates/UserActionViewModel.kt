package app.gates

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.reviewstore.ActionScope
import app.reviewstore.SubmitAction
import app.reviewview.ReviewViewData
import app.ui2.setValueIfMutable
import app.ui2.toKeys

/**
 * ViewModel-owning wrapper around [ActionScope].
 *
 * Exposes [ReviewViewData] from the scope and forwards [submit] to its current action.
 */
class UserActionViewModel(
    dependencyProvider: DependencyProvider,
    users: UserSessionManager
) : ViewModel()
{
    private val store: ActionScope
    private val disposer: () -> Unit
    // Set up before init, whose subscription may deliver a state at once.
    private val liveState: LiveData<ReviewViewData> = MutableLiveData()

    init
    {
        val modelUser = users.user.toKeys()
        // The scope is built for the keys of the current session user.
        store = ActionScope(dependencyProvider, modelUser)
        // Each review state is pushed into liveState; the disposer is kept for onCleared.
        disposer = store.subscribe() { setValueIfMutable(liveState, it) }
    }

    fun getState(): LiveData<ReviewViewData> = liveState

    /** Triggers the review submission. */
    fun submit()
    {
        (store.current() as SubmitAction).run()
    }

    /**
     * Ends the scope subscription with the ViewModel.
     */
    override fun onCleared() = disposer()
}
