package app.invite.presenter

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.phonechange.TeamUserPresenter
import app.user.viewdata.EnsuredChatViewData

class ActiveTimesheetBinder internal constructor(
    private val liveInstance: ScopedStateHolder,
    private val observers: ObserverSet,
) {
    fun observe() {
        liveInstance.addAction { _, presenter: TeamUserPresenter ->
            val chat = presenter.loadChatMetadata() ?: return@addAction
            val viewData = EnsuredChatViewData(chat.chatKey, chat.chatName)

            observers.forEachCallback { loader -> loader.load(viewData) }
        }
    }
}
