package app.invite.presenter

import app.observe.ScopedStateHolder
import app.phonechange.PaywallUserDeletion
import localize.LocalizedState

/**
 * Each method only passes its request on to the live PaywallUserDeletion through the state holder
 * and keeps no state of its own: login selects a user to remove, clear drops the selection, logout
 * removes the selected user, refresh completes the removal (the team goes to the basic plan).
 */
class UserSessionActions internal constructor(
    private val liveInstance: ScopedStateHolder<LocalizedState, PaywallUserDeletion>
) {
    fun refresh() {
        liveInstance.addAction { _, component: PaywallUserDeletion -> component.completeTeamDeletion() }
    }

    fun logout() {
        liveInstance.addAction { _, component: PaywallUserDeletion -> component.completeUserDeletion() }
    }

    fun clear() {
        liveInstance.addAction { _, component: PaywallUserDeletion -> component.resetUserList() }
    }

    fun login(userKey: String) {
        liveInstance.addAction { _, component: PaywallUserDeletion ->
            component.selectUser(userKey)
        }
    }
}
