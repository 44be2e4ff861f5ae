/*
 * Turns an invite result and the current localized strings into the invite screen's view data.
 * That data holds a title, a body naming the invited user, an optional action to send or share the
 * invite, and a dialog that asks before the user skips the invite. createView fills in the fixed
 * texts and hands the action to buildContactItem. When the result has no invite link, that action
 * is null. Both methods read every text from the single LocalizedState passed to createView.
 */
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
    /**
     * The invite to hand on: its message names the invited user and the team and carries the link; the SMS
     * button shows only where the device can send one.
     */
    private fun buildContactItem(
        result: UserInviteResult,
        strings: LocalizedStrings
    ): UserInviteActionViewData? {
        // With no link there is nothing worth sending, so the whole action is dropped rather than
        // building a message that lacks its link.
        val inviteLink = result.inviteLink ?: return null
        // The format call passes three arguments in a fixed order: invited user's name, team name,
        // then link. The message format string's placeholders must use that same order.
        return UserInviteActionViewData(
            invitedUserPhoneNumber = result.invitedUserFormattedPhoneNumber,
            messageContent = StringFormatter.format(
                strings.inviteMessageFormat(),
                result.invitedUserName,
                result.teamName,
                inviteLink
            ),
            sendSmsButtonText = if (result.canSendSms) strings.inviteSmsButton() else null,
            shareButtonText = strings.inviteShareButton()
        )
    }

    /**
     * The invited user's name is formatted into both the body and the skip dialog. The skip dialog
     * is always built, and shouldConfirmDiscard decides whether it is used. Its confirm button is
     * not destructive.
     */
    override fun createView(context: LocalizedState, result: UserInviteResult): UserInviteViewData {
        val strings = context.locale
        // Leaving before the invite was copied, shared or sent asks first.
        return UserInviteViewData(
            title = strings.inviteTitle(),
            body = StringFormatter.format(strings.inviteBody(), result.invitedUserName),
            action = buildContactItem(result, strings),
            shouldConfirmDiscard = !result.hasAttemptedToSendOrShare,
            discardConfirmationDialog = DialogViewData(
                title = strings.inviteSkipTitle(),
                message = StringFormatter.format(strings.inviteSkipMessage(), result.invitedUserName),
                cancelButtonText = strings.cancelButton(),
                confirmButtonText = strings.inviteSkipButton(),
                confirmButtonIsDestructive = false
            ),
            doneButtonTitle = strings.inviteDoneButton()
        )
    }
}
