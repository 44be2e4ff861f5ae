package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.EmptyViewData
import app.observable.ObservableValue
import app.phonechange.UserListResult
import app.user.viewdata.UserListViewData
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter

internal class UserListScreenMapper(
    private val editable: Boolean,
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, UserListResult, UserListViewData>(localizedContextResult) {

    private val sectionGrouper = SectionGrouper(
        editable = true,
        includeDisabled = false,
        showLink = false
    )

    private val inviteActionMapper = InviteActionMapper(localizedContextResult)

    private val resendActionMapper = ResendActionMapper(localizedContextResult)

    private fun buildSearchFilter(
        strings: LocalizedStrings,
        filterValue: String,
        isEmptyState: Boolean
    ): EmptyViewData? {
        // The no-results view needs both a non-empty filter and an empty filtered list. An empty
        // list with no filter shows no such view.
        return if (isEmptyState && filterValue.isNotEmpty()) {
            EmptyViewData(
                isSearching = true,
                title = strings.noSearchResultsTitle(),
                subtitle = StringFormatter.format(strings.noSearchResultsMessage(), filterValue),
                actionButtonText = null
            )
        } else {
            null
        }
    }

    override fun createView(context: LocalizedState, result: UserListResult): UserListViewData {
        // An empty query keeps every user. Otherwise a user stays if the query is a
        // case-insensitive substring of the full name or the phone number, so a user with neither
        // field never matches a non-empty query.
        val filteredUsers = result.users.values.filter { user ->
            result.searchQuery.isEmpty() ||
                    user.details.fullName?.contains(result.searchQuery, ignoreCase = true) == true ||
                    user.details.phoneNumber?.contains(result.searchQuery, ignoreCase = true) == true
        }

        // The add button shows to those who may invite users. Both delete dialogs come from
        // pendingDelete: the confirmation until the second confirmation is asked, then that one.
        return UserListViewData(
            title = if (editable) {
                context.locale.editableUserListTitle()
            } else {
                context.locale.userListTitle()
            },
            sections = sectionGrouper.buildSections(
                localizedStrings = context.locale,
                users = filteredUsers,
                isUserEnabled = { true },
                isUserSelected = { false }
            ),
            addButtonTitle = context.locale.addUserButtonTitle().takeIf { result.canInviteUsers == true },
            empty = buildSearchFilter(context.locale, result.searchQuery, filteredUsers.isEmpty()),
            searchQuery = result.searchQuery,
            searchHint = context.locale.searchHint(),
            isSelectionEnabled = editable,
            selectedUserKeys = result.selectedUserKeys.toList(),
            deleteConfirmationDialog = inviteActionMapper.resolve(result.pendingDelete),
            deleteDoubleConfirmationDialog = resendActionMapper.resolve(result.pendingDelete)
        )
    }
}
