/*
 * Turns the team-user presenter's chat metadata into view data and hands it to each registered
 * loader, all inside an action queued on the screen's live state holder.
 */
package app.invite.presenter

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.phonechange.TeamUserPresenter
import app.user.viewdata.EnsuredChatViewData
import localize.LocalizedState

class ActiveTimesheetBinder internal constructor(
    private val liveInstance: ScopedStateHolder<LocalizedState, TeamUserPresenter>,
    private val observers: ObserverSet<Loader>,
) {
    fun observe() {
        liveInstance.addAction { _, presenter ->
            val chat = presenter.loadChatMetadata() ?: return@addAction
            val viewData = EnsuredChatViewData(chat.chatKey, chat.chatName)

            observers.forEachCallback { loader -> loader.load(viewData) }
        }
    }
}
