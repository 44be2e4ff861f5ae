/*
 * Forwards a UserSessionComponent's view data into state for a paywall user list, using only the
 * current user's keys. It reads no navigation arguments and has no event channels.
 */
package app.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.invite.presenter.UserSessionActions
import app.invite.presenter.UserSessionComponent
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.user.viewdata.PaywallUserListViewData

class UserSessionViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
) : ViewModel() {
    val state: LiveData<PaywallUserListViewData> = MutableLiveData()
    private val presenter = UserSessionComponent(
        dependencyProvider = dependencyProvider,
        user = users.currentUser.toKeys(),
    )
    /**
     * Read from presenter() on each access rather than cached.
     */
    val presenterState: UserSessionActions
        get() = presenter.presenter()

    init {
        val unsubscribe = presenter.observeViewData { viewData -> (viewData as PaywallUserListViewData?)?.let { forwardEvent(this, it) } }
        // addCloseable runs the unsubscribe function when the ViewModel is cleared.
        addCloseable(AutoCloseable { unsubscribe() })
    }

    private fun forwardEvent(vm: UserSessionViewModel, event: PaywallUserListViewData) {
        vm.state.setValueIfMutable(event)
    }
}
