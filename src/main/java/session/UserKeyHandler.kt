/*
 * Turns user input into actions queued on the live instance, each run with the localized state and
 * the ChatCreationController.
 */
package session

import app.observable.ObserverSet
import app.chat2.ChatCreationController
import app.observe.ScopedStateHolder
import localize.LocalizedState

class UserKeyHandler(
    private val liveInstance: ScopedStateHolder<LocalizedState, ChatCreationController>,
    private val eventObserverStore: ObserverSet<Any?>
) {

    fun createChat(completion: (String?, String?) -> Unit) {
        // The completion gets the chat key and name, and both are null when getOrCreateChat
        // returns null.
        liveInstance.addAction { _, stateAccess ->
            val chat = stateAccess.getOrCreateChat()
            completion(chat?.chatKey, chat?.chatName)
        }
    }

    fun toggleUser(userKey: String) {
        liveInstance.addAction { deps: LocalizedState, stateAccess ->
            if (stateAccess.isUserSelectable(userKey)) {
                stateAccess.toggleUser(userKey)
            } else {
                // Every registered observer is cast to UserUnavailableListener and receives the
                // localized message.
                eventObserverStore.forEachCallback { observer ->
                    (observer as UserUnavailableListener).onUserUnavailable(deps.locale.userUnavailableMessage())
                }
            }
        }
    }
}
