package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.observable.ObservableValue
import app.phonechange.PendingDeleteResult
import localize.LocalizedState
import app.contract.StringFormatter

internal class InviteActionMapper(
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, PendingDeleteResult, DialogViewData>(localizedContextResult) {

    override fun createView(context: LocalizedState, result: PendingDeleteResult): DialogViewData? {
        // Order matters. A completed delete shows nothing even if it also failed, and a failure
        // takes precedence over the self-confirmation. Only the confirmation dialogs close on a
        // tap outside.
        return when {
            result.isCompleted -> null

            result.hasFailed -> DialogViewData(
                title = context.locale.inviteActionFailedTitle,
                message = context.locale.inviteActionFailedMessage,
                button = context.locale.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            result.user.details.isCurrentUser -> DialogViewData(
                title = context.locale.inviteActionSelfTitle,
                message = context.locale.inviteActionSelfMessage,
                button = context.locale.confirm,
                closeIcon = context.locale.dismiss,
                closeOnClickOutside = true
            )

            else -> {
                // A missing full name is formatted as empty text.
                val userName = result.user.details.fullName
                DialogViewData(
                    title = context.locale.inviteActionTitle,
                    message = StringFormatter.format(
                        context.locale.inviteActionMessage,
                        userName ?: ""
                    ),
                    button = context.locale.confirm,
                    closeIcon = context.locale.userActionLabel,
                    closeOnClickOutside = true
                )
            }
        }
    }
}
