package app.invite.presenter

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.phonechange.UserInviteViewModel
import localize.LocalizedState

/**
 * The invite screen's actions (InvitePresenterComponent hands them to UserInviteScreen): each records, on the
 * screen's live instance, that the invite was copied, shared, sent by SMS or skipped.
 */
class FragmentKtExt(
    private val liveInstance: ScopedStateHolder<LocalizedState, UserInviteViewModel>,
    private val eventObserverStore: ObserverSet<Any?>,
) {
    fun onCopySelected() = liveInstance.addAction { _, model -> model.onCopyLinkClicked() }

    fun onShareSelected() = liveInstance.addAction { _, model -> model.onShareClicked() }

    fun onSmsSendSelected() = liveInstance.addAction { _, model -> model.onSmsClicked() }

    fun onDismissed() = liveInstance.addAction { _, model -> model.trackSkipped() }
}
