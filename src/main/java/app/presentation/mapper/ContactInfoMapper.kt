package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import app.model3.DialogViewData
import app.phonechange.UserInviteResult
import app.user.viewdata.UserInviteActionViewData
import app.user.viewdata.UserInviteViewData
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter

internal class ContactInfoMapper(
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, UserInviteResult, UserInviteViewData>(localizedContextResult) {
    private fun buildContactItem(
        result: UserInviteResult,
        strings: LocalizedStrings
    ): UserInviteActionViewData? {
        val label = result.contactLabel
        val value = result.contactValue
        // Without an invite message there is no contact item, and the status text uses the
        // without-message variant.
        val inviteMessage = result.inviteMessage ?: return null

        // The format arguments are the user name, the contact value and then the invite message,
        // in that order.
        return UserInviteActionViewData(
            label = label,
            inviteMessage = StringFormatter.format(
                strings.inviteMessageFormat,
                result.userName,
                value,
                inviteMessage
            ),
            trimmedInviteMessage = if (result.isTruncated) {
                strings.inviteMessageTruncated
            } else {
                null
            },
            copyAction = strings.copyInvite
        )
    }

    /**
     * requiresShare and actionLabel both follow isShared: until the invite is shared, the share
     * action is offered.
     */
    override fun createView(context: LocalizedState, result: UserInviteResult): UserInviteViewData {
        return UserInviteViewData(
            title = context.locale.inviteTitle,
            statusMessage = if (result.inviteMessage != null) {
                StringFormatter.format(context.locale.inviteStatusWithMessage, result.userName)
            } else {
                StringFormatter.format(context.locale.inviteStatusWithoutMessage, result.userName)
            },
            contactItem = buildContactItem(result, context.locale),
            requiresShare = !result.isShared,
            transitionDialog = DialogViewData(
                title = context.locale.inviteDialogTitle,
                message = StringFormatter.format(context.locale.inviteDialogMessage, result.userName),
                button = context.locale.confirm,
                closeIcon = context.locale.inviteDialogDismiss,
                closeOnClickOutside = true
            ),
            actionLabel = if (result.isShared) {
                context.locale.inviteSentAction
            } else {
                context.locale.inviteShareAction
            }
        )
    }
}
