/*
 * Connects a ChatRepository to a chat screen. The init block builds the repository from the
 * saved-state handle, the mapped session user and the dependency provider. It then forwards
 * repository events into events and listener messages into messages. loadUser and
 * observeCompletion pass straight through to the repository's actions, and onCleared invokes both
 * subscription handles.
 */
package com.allator.probuild.app.chats.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import chat.ChatMessageListener
import chat.ChatRepository
import chat.ChatService
import chatstate.ChatEvent
import com.allator.probuild.app.common.model.api.SavedStateApiClient
import app.di.DependencyProvider
import helpers.UserMapper
import helpers.post
import livedata.EventLiveData
import session.SessionManager

class NewChatViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val chatRepository: ChatRepository
    /**
     * Functions returned by subscribe and addListener in init, kept only to be invoked in
     * onCleared.
     */
    private val eventSubscription: () -> Unit
    private val messageSubscription: () -> Unit

    /**
     * Throws ClassCastException if actions() returns anything but a ChatService; loadUser below
     * relies on the same cast.
     */
    fun observeCompletion(completion: (Any?, Any?) -> Unit) {
        (chatRepository.actions() as ChatService).observeCompletion(completion)
    }

    fun loadUser(userKey: String) {
        (chatRepository.actions() as ChatService).loadUser(userKey)
    }

    /**
     * Declared above init, so Kotlin sets it before the subscriptions in init can post to it; it
     * is exposed as LiveData while post writes through the MutableLiveData created here.
     */
    val events: LiveData<ChatEvent> = MutableLiveData()
    val messages = EventLiveData<String>()

    override fun onCleared() {
        eventSubscription()
        messageSubscription()
    }

    init {
        // Saved state repository
        val apiClient = SavedStateApiClient(savedStateHandle)

        // User service.
        val userService =
            UserMapper.map(
                users.user
            )

        // Chat repository.
        chatRepository =
            ChatRepository(
                dependencyProvider = dependencyProvider,
                apiClient = apiClient,
                userEntity = userService
            )

        eventSubscription = chatRepository.subscribe { event ->
            events.post(event)
        }

        messageSubscription = chatRepository.addListener(object: ChatMessageListener {
            override fun onMessage(message: String) {
                messages.post(message)
            }
        })
    }
}
