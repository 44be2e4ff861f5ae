/*
 * Holds a screen entry's live state holder, which InviteLiveComponent creates as its screen input.
 */
package app.invite.presenter

import app.observe.ScopedStateHolder

class InviteLiveHolder(private val liveInstance: ScopedStateHolder<*, *>)
