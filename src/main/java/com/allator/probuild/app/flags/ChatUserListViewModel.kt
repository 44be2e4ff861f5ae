package com.allator.probuild.app.flags

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.ui2.asMutable
import app.ui2.toKeys
import chat.userlist.ChatUserListViewData
import session.UserUnavailableListener
import session.UserComponent
import session.UserKeyHandler

/**
 * The chat user picker's view model over the current user's UserComponent: its view data, the
 * messages of its events, and the picker's two actions (toggle a user, create the chat).
 */
class ChatUserListViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
) : ViewModel() {
    private val component = UserComponent(
        dependencyProvider = dependencyProvider,
        store = null,
        appUser = users.getCurrentUser().toKeys(),
    )

    private val viewData: LiveData<ChatUserListViewData> = MutableLiveData()
    private val errors: LiveData<String> = MutableLiveData()

    private val handler get() = component.viewData as UserKeyHandler

    init {
        val stopObserving = component.observeViewData { viewData.asMutable()?.value = it as ChatUserListViewData? }
        val stopEvents = component.subscribe(object : UserUnavailableListener {
            override fun onUserUnavailable(message: String) {
                errors.asMutable()?.value = message
            }
        })
        // Both end when the view model is cleared, so nothing is posted afterwards.
        addCloseable {
            stopObserving()
            stopEvents()
        }
    }

    fun viewData(): LiveData<ChatUserListViewData> = viewData

    fun errors(): LiveData<String> = errors

    fun toggleUser(userKey: String) = handler.toggleUser(userKey)

    fun createChat(completion: (String?, String?) -> Unit) = handler.createChat(completion)
}
