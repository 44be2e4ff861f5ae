package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.EmptyViewData
import app.observable.ObservableValue
import app.phonechange.UserListState
import app.user.viewdata.UserListViewData
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import kotlin.text.contains

internal class UserListScreenMapper(
    private val editable: Boolean,
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, UserListState, UserListViewData>(localizedContextResult) {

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
                isMatched = true,
                title = strings.noSearchResultsTitle,
                message = StringFormatter.format(strings.noSearchResultsMessage, filterValue),
                icon = null
            )
        } else {
            null
        }
    }

    override fun createView(context: LocalizedState, result: UserListState): UserListViewData {
        // An empty filter keeps every user. Otherwise a user stays if the filter is a
        // case-insensitive substring of the full name or the phone number, so a user with neither
        // field never matches a non-empty filter.
        val filteredUsers = result.users.values.filter { user ->
            result.searchFilter.isEmpty() ||
                    user.details.fullName?.contains(result.searchFilter, ignoreCase = true) == true ||
                    user.details.phoneNumber?.contains(result.searchFilter, ignoreCase = true) == true
        }

        // A null showNotice counts as false. transientAction and currentDialog both come from
        // pendingDelete: the invite dialog appears until it completes and the resend dialog after
        // that.
        return UserListViewData(
            title = if (editable) {
                context.locale.editableUserListTitle
            } else {
                context.locale.userListTitle
            },
            sections = sectionGrouper.buildSections(
                localizedStrings = context.locale,
                users = filteredUsers,
                isUserEnabled = { true },
                isUserSelected = { false }
            ),
            resultLabel = if (result.showNotice == true) {
                context.locale.userListNotice
            } else {
                null
            },
            noResult = buildSearchFilter(context.locale, result.searchFilter, filteredUsers.isEmpty()),
            searchFilter = result.searchFilter,
            searchHint = context.locale.searchHint,
            editable = editable,
            transmittingParticipantIds = result.transmittingParticipantIds.toList(),
            transientAction = inviteActionMapper.resolve(result.pendingDelete),
            currentDialog = resendActionMapper.resolve(result.pendingDelete)
        )
    }
}
