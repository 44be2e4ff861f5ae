/*
 * Builds a ChatStore from the current user's team, user and device keys and connects it to the UI.
 * Store state events are pushed into a LiveData, and referral texts go into a conflated channel.
 * Both subscriptions are made in init, and the callbacks they return are invoked in onCleared.
 */
package app.chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import kotlinx.coroutines.channels.Channel
import app.store.ChatState
import app.store.ChatStore
import app.store.ReferralListener
import app.events.ChatEvent
import app.di.DependencyProvider

class ChatViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider
): ViewModel() {

    private val state: LiveData<ChatEvent> = MutableLiveData<ChatEvent>()
    /**
     * Conflated, so only the newest unreceived referral text is kept; trySend does not suspend,
     * and an older text is replaced if the collector lags.
     */
    private val events = Channel<String>(Channel.CONFLATED)

    private val referralListener = object: ReferralListener {
        override fun onReferral(referralText: String) {
            events.trySend(referralText)
        }
    }

    private val store: ChatStore
    private val stateSubscription: () -> Unit
    private val referralSubscription: () -> Unit

    init {
        val user = users.currentUser
        store = ChatStore(
            dependencyProvider = dependencyProvider,
            userKeys = user.toKeys()
        )
        stateSubscription = store.observeState { event ->
            state.setValueIfMutable(event)
        }
        referralSubscription = store.observeReferrals(referralListener)
    }

    fun getChatState(): ChatState {
        return store.getState()
    }

    fun getState(): LiveData<ChatEvent> {
        return state
    }
    fun getEvents(): Channel<String> {
        return events
    }

    override fun onCleared() {
        stateSubscription.invoke()
        referralSubscription.invoke()
    }
}
