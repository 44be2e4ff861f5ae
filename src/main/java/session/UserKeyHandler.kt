package session

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import live.LiveContext

class UserKeyHandler(
    private val liveInstance: ScopedStateHolder,
    private val eventObserverStore: ObserverSet
) {

    /**
     * The completion runs inside the queued action. Both values are null when no chat is returned.
     */
    fun fetchUserKey(completion: (String?, String?) -> Unit) {
        liveInstance.addAction { _, stateAccess ->
            val user = stateAccess.getOrCreateChat()
            completion(user?.chatKey, user?.chatName)
        }
    }

    fun setUserKey(userKey: String) {
        liveInstance.addAction { deps: LiveContext, stateAccess ->
            if (stateAccess.isUserSelectable(userKey)) {
                stateAccess.toggleUser(userKey)
            } else {
                // An unselectable key leaves the selection unchanged. Each observer gets the
                // localized unavailable message instead.
                eventObserverStore.forEachCallback { observer: Listener1 ->
                    observer.onUserUnavailable(deps.locale.userUnavailableMessage())
                }
            }
        }
    }
}
