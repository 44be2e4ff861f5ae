package app.invite.presenter

import app.observe.ScopedStateHolder
import app.phonechange.PaywallUserDeletion

/**
 * Each method only passes its request on to the live PaywallUserDeletion through the state holder
 * and keeps no state of its own.
 */
class UserSessionActions internal constructor(
    private val liveInstance: ScopedStateHolder
) {
    fun refresh() {
        liveInstance.addAction { _, component: PaywallUserDeletion -> component.refresh() }
    }

    fun logout() {
        liveInstance.addAction { _, component: PaywallUserDeletion -> component.logout() }
    }

    fun clear() {
        liveInstance.addAction { _, component: PaywallUserDeletion -> component.clear() }
    }

    fun login(userKey: String) {
        liveInstance.addAction { _, component: PaywallUserDeletion ->
            component.login(userKey)
        }
    }
}
