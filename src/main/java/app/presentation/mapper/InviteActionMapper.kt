package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.observable.ObservableValue
import app.phonechange.PendingDeleteResult
import localize.LocalizedState
import localize.StringFormatter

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
                title = context.getLocale().inviteActionFailedTitle,
                message = context.getLocale().inviteActionFailedMessage,
                button = context.getLocale().ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            result.user.details.isCurrentUser -> DialogViewData(
                title = context.getLocale().inviteActionSelfTitle,
                message = context.getLocale().inviteActionSelfMessage,
                button = context.getLocale().confirm,
                closeIcon = context.getLocale().dismiss,
                closeOnClickOutside = true
            )

            else -> {
                // A missing full name is formatted as empty text.
                val userName = result.user.details.fullName
                DialogViewData(
                    title = context.getLocale().inviteActionTitle,
                    message = StringFormatter.format(
                        context.getLocale().inviteActionMessage,
                        userName ?: ""
                    ),
                    button = context.getLocale().confirm,
                    closeIcon = context.getLocale().userActionLabel,
                    closeOnClickOutside = true
                )
            }
        }
    }
}
