package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.observable.ObservableValue
import app.phonechange.UserPendingDeleteResult
import localize.LocalizedState

internal class ResendActionMapper(
    localizedContext: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, UserPendingDeleteResult, DialogViewData>(localizedContext) {

    override fun createView(context: LocalizedState, result: UserPendingDeleteResult): DialogViewData? {
        // This is the reverse of InviteActionMapper. The dialog exists only once the second
        // confirmation is asked and is null before that.
        return if (result.deleteDoubleConfirm) {
            DialogViewData(
                title = context.locale.resendActionTitle(),
                message = context.locale.resendActionMessage(),
                cancelButtonText = context.locale.cancelText(),
                confirmButtonText = context.locale.userActionLabel(),
                confirmButtonIsDestructive = true
            )
        } else {
            null
        }
    }
}
