package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.observable.ObservableValue
import app.phonechange.PaywallUserListResult
import app.user.viewdata.PaywallUserListViewData
import localize.LocalizedState
import app.contract.StringFormatter

internal class UserListResultMapper(
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, PaywallUserListResult, PaywallUserListViewData>(localizedContextResult) {

    /**
     * canEdit on each item is false, and the action link is shown for every user except the
     * current one.
     */
    private val sectionGrouper = SectionGrouper(
        editable = false,
        includeDisabled = false,
        showLink = true
    )

    private val inviteActionMapper = InviteActionMapper(localizedContextResult)

    override fun createView(context: LocalizedState, result: PaywallUserListResult): PaywallUserListViewData {
        // This flag sets both body and dialog. With zero trial users the body is null and the
        // no-seats dialog is set; with any trial users there is a body and no dialog.
        val hasTrialUsers = result.trialUserCount > 0
        val body = when {
            // The singular text is picked when userCount is 1, not by the trial count. Both counts
            // are passed to either text.
            hasTrialUsers && result.userCount == 1 -> StringFormatter.format(
                context.locale.paywallUsersBodySingular,
                result.userCount.toString(),
                result.trialUserCount.toString()
            )

            hasTrialUsers -> StringFormatter.format(
                context.locale.paywallUsersBodyPlural,
                result.userCount.toString(),
                result.trialUserCount.toString()
            )

            else -> null
        }

        return PaywallUserListViewData(
            title = context.locale.paywallUsersTitle,
            description = context.locale.paywallUsersDescription,
            body = body,
            sections = sectionGrouper.buildSections(
                localizedStrings = context.locale,
                users = result.userList.users.values.toList(),
                isUserEnabled = { true },
                isUserSelected = { false }
            ),
            transientAction = inviteActionMapper.resolve(result.userList.pendingDelete),
            currentDialog = if (hasTrialUsers) {
                null
            } else {
                DialogViewData(
                    title = context.locale.paywallNoSeatsTitle,
                    message = context.locale.paywallNoSeatsMessage,
                    button = context.locale.ok,
                    closeIcon = null,
                    closeOnClickOutside = false
                )
            }
        )
    }
}
