/*
 * Exposes help content to the UI. At construction it builds a store for the current user's keys,
 * subscribes to it and forwards each emitted HelpContent into state; onCleared ends that
 * subscription.
 */
package app.viewmodel.users

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.DependencyProvider
import extensions.setValueIfMutable
import extensions.toKeys
import help.HelpContent
import app.database.UserSessionManager
import store.StateStore

class UsersViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider
) : ViewModel() {
    private val store: StateStore

    // Ends the store subscription when invoked
    private val disposable: () -> Unit
    /**
     * Initialized before the init block runs, so a callback fired during subscribe already finds
     * it.
     */
    private val state: LiveData<HelpContent> = MutableLiveData()

    init {
        val user = users.getCurrentUser()
        val appUser = user.toKeys()
        store = StateStore(dependencyProvider, appUser)
        disposable = store.subscribe { dispatchEvent(it) }
    }

    fun getState(): LiveData<HelpContent> {
        return state
    }

    override fun onCleared() {
        disposable.invoke()
    }

    private fun dispatchEvent(event: HelpContent) {
        state.setValueIfMutable(event)
    }
}
