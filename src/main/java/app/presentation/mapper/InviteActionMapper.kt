/*
 * Picks the first confirmation dialog for removing a pending user, or null once the flow has
 * reached its second confirmation. A refusal and a self-removal each get their own text ahead of
 * the general case.
 */
package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.observable.ObservableValue
import app.phonechange.UserPendingDeleteResult
import localize.LocalizedState
import app.contract.StringFormatter

internal class InviteActionMapper(
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, UserPendingDeleteResult, DialogViewData>(localizedContextResult) {

    /**
     * Each branch reads only the pending-delete result and localized strings, so the same result
     * always yields the same dialog.
     */
    override fun createView(context: LocalizedState, result: UserPendingDeleteResult): DialogViewData? {
        // Order matters. Once the second confirmation is asked this dialog is gone, deleting the
        // last admin is refused before anything else, and deleting yourself has its own text.
        return when {
            result.deleteDoubleConfirm -> null

            // This dialog has only an OK button (confirmButtonText is null), so the user can only
            // dismiss the refusal.
            result.deleteUserIsLastAdmin -> DialogViewData(
                title = context.locale.inviteActionFailedTitle(),
                message = context.locale.inviteActionFailedMessage(),
                cancelButtonText = context.locale.okText(),
                confirmButtonText = null,
                confirmButtonIsDestructive = false
            )

            // Example: isMe and deleteUserIsLastAdmin both true, with deleteDoubleConfirm false.
            // The earlier branch matches first, so the user sees the refusal, not this
            // self-removal text.
            result.user.details.isMe -> DialogViewData(
                title = context.locale.inviteActionSelfTitle(),
                message = context.locale.inviteActionSelfMessage(),
                cancelButtonText = context.locale.cancelText(),
                confirmButtonText = context.locale.userActionLabel(),
                confirmButtonIsDestructive = true
            )

            else -> {
                // A missing full name becomes empty text, so the format call still gets its one
                // argument.
                val userName = result.user.details.fullName
                DialogViewData(
                    title = context.locale.inviteActionTitle(),
                    message = StringFormatter.format(
                        context.locale.inviteActionMessage(),
                        userName ?: ""
                    ),
                    cancelButtonText = context.locale.cancelText(),
                    confirmButtonText = context.locale.userActionLabel(),
                    confirmButtonIsDestructive = true
                )
            }
        }
    }
}
