/*
 * Builds the view data for picking chat users from a user list result, rebuilding it with the
 * current localized strings through the cached view provider. It drops the current user, groups
 * the rest into sections that mark which keys are selected, and adds the title, the create button
 * state and an empty state.
 */
package app.documentlist

import app.chat2.ChatUserListResult
import app.instance.view.CachedViewProvider
import app.model3.EmptyViewData
import app.observable.ObservableValue
import app.phonechange.UserResult
import app.presentation.mapper.SectionGrouper
import chat.userlist.ChatUserListViewData
import localize.LocalizedState
import app.contract.LocalizedStrings

class DocumentListMapper(
    localizedContextResult: ObservableValue<LocalizedState>,
) : CachedViewProvider<LocalizedState, ChatUserListResult, ChatUserListViewData>(
    localizedContextResult,
) {
    private val filter = SectionGrouper(false, true, false)

    override fun createView(
        context: LocalizedState,
        result: ChatUserListResult,
    ) = buildResult(context, result)

    protected fun buildResult(
        context: LocalizedState,
        result: ChatUserListResult,
    ): ChatUserListViewData {
        // Because the current user is removed here, the empty state also appears when the current
        // user is the only one in the result.
        val users = result.users
            .filter { !it.details.isMe }

        // Every remaining user passes the first predicate. The second predicate marks a user as
        // selected when its key is in selectedUserKeys.
        val sections = filter.buildSections(
            context.locale,
            users,
            { alwaysTrue(it) },
            { user -> isSelected(result, user) },
        )

        // The create button needs more than one selected key, so two keys enable it and one does
        // not.
        return ChatUserListViewData(
            title = context.locale.chatUsersTitle(),
            sections = sections,
            createButtonTitle = context.locale.createChatButton(),
            isCreateButtonEnabled = result.selectedUserKeys.size > 1,
            empty = createSummary(users.isEmpty(), context.locale),
        )
    }

    private fun createSummary(
        empty: Boolean,
        strings: LocalizedStrings,
    ): EmptyViewData? {
        // Returns null when any users remain, so the empty view data exists only for an empty
        // list.
        return if (empty) {
            EmptyViewData(
                false,
                title = strings.chatUsersEmptyTitle(),
                subtitle = strings.chatUsersEmptySubtitle(),
                actionButtonText = strings.chatUsersEmptyStatus(),
            )
        } else null
    }

    private fun alwaysTrue(userResult: UserResult) = true

    private fun isSelected(result: ChatUserListResult, user: UserResult) : Boolean =
        result.selectedUserKeys.contains(user.userKey)
}
