package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.observable.ObservableValue
import app.phonechange.PendingDeleteResult
import localize.LocalizedState

internal class ResendActionMapper(
    localizedContext: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, PendingDeleteResult, DialogViewData>(localizedContext) {

    override fun createView(context: LocalizedState, result: PendingDeleteResult): DialogViewData? {
        // This is the reverse of InviteActionMapper. The dialog exists only once the pending
        // delete is completed and is null while it is still pending.
        return if (result.isCompleted) {
            DialogViewData(
                title = context.locale.resendActionTitle,
                message = context.locale.resendActionMessage,
                button = context.locale.confirm,
                closeIcon = context.locale.dismiss,
                closeOnClickOutside = true
            )
        } else {
            null
        }
    }
}
