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
        // This flag sets both body and dialog. With no users left to remove the body is null and
        // the no-seats (completion) dialog is set; with any users to remove there is a body and no
        // dialog. The users to remove count as trialUserCount, the plan's users as userCount.
        val hasTrialUsers = result.numberOfUsersToDelete > 0
        val body = when {
            // The singular text is picked when userCount is 1, not by the trial count. Both counts
            // are passed to either text.
            hasTrialUsers && result.maximumNumberOfUsers == 1 -> StringFormatter.format(
                context.locale.paywallUsersBodySingular(),
                result.maximumNumberOfUsers.toString(),
                result.numberOfUsersToDelete.toString()
            )

            hasTrialUsers -> StringFormatter.format(
                context.locale.paywallUsersBodyPlural(),
                result.maximumNumberOfUsers.toString(),
                result.numberOfUsersToDelete.toString()
            )

            else -> null
        }

        return PaywallUserListViewData(
            title = context.locale.paywallUsersTitle(),
            backButtonText = context.locale.paywallUsersDescription(),
            instructions = body,
            sections = sectionGrouper.buildSections(
                localizedStrings = context.locale,
                users = result.userList.users.values.toList(),
                isUserEnabled = { true },
                isUserSelected = { false }
            ),
            deleteConfirmationDialog = inviteActionMapper.resolve(result.userList.pendingDelete),
            completionDialog = if (hasTrialUsers) {
                null
            } else {
                // One button, OK, which completes the removal.
                DialogViewData(
                    title = context.locale.paywallNoSeatsTitle(),
                    message = context.locale.paywallNoSeatsMessage(),
                    cancelButtonText = context.locale.okText(),
                    confirmButtonText = null,
                    confirmButtonIsDestructive = false
                )
            }
        )
    }
}
