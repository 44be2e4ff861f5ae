package app.presentation.mapper

import app.phonechange.UserResult
import app.roles.UserRole
import app.user.viewdata.UserListItemViewData
import app.user.viewdata.UserListSectionViewData
import app.util.bridge.sortedByCaseInsensitiveKey
import app.contract.LocalizedStrings
import app.contract.StringFormatter

internal class SectionGrouper(
    editable: Boolean,
    private val includeDisabled: Boolean,
    private val showLink: Boolean
) {
    /**
     * editable reaches only the avatar's canEdit. includeDisabled becomes the item's own canEdit.
     */
    private val userAccessMapper = UserAccessMapper(editable = editable)

    fun buildSections(
        localizedStrings: LocalizedStrings,
        users: List<UserResult>,
        isUserEnabled: (UserResult) -> Boolean,
        isUserSelected: (UserResult) -> Boolean,
        createSectionTitle: (UserRole) -> String? = { role ->
            roleLabel(localizedStrings, role)
        },
        createSectionDescription: (UserRole) -> String? = { null }
    ): List<UserListSectionViewData> {
        // Users are sorted by first name, with a missing name sorting as empty, before grouping.
        // groupBy keeps that order inside each role, so the items in each section are in
        // alphabetical order.
        val usersBySection = users
            .sortedByCaseInsensitiveKey { it.details.firstName ?: "" }
            .groupBy { it.details.role }

        // Sections follow UserRole declaration order, and a role with no users gets no section.
        return UserRole.values().mapNotNull { role ->
            val roleUsers = usersBySection[role]
                ?.takeIf(List<UserResult>::isNotEmpty) ?: return@mapNotNull null

            UserListSectionViewData(
                title = createSectionTitle(role),
                items = roleUsers.map {
                    buildUserItem(localizedStrings, it, isUserEnabled, isUserSelected)
                },
                description = createSectionDescription(role)
            )
        }
    }

    private fun buildUserItem(
        strings: LocalizedStrings,
        user: UserResult,
        isUserEnabled: (UserResult) -> Boolean,
        isUserSelected: (UserResult) -> Boolean
    ): UserListItemViewData {
        // The current user gets the name-format title and never the action link. Users whose
        // membership isn't accepted get the pending format around their contact info.
        return UserListItemViewData(
            userKey = user.userKey,
            title = if (user.details.isCurrentUser) {
                StringFormatter.format(
                    strings.currentUserNameFormat,
                    user.details.fullName ?: ""
                )
            } else {
                user.details.fullName ?: ""
            },
            subtitle = user.details.isCurrentUser,
            information = when {
                user.membership.isAccepted -> user.details.contactInfo ?: ""
                else -> StringFormatter.format(
                    strings.pendingUserInfoFormat,
                    user.details.contactInfo ?: ""
                )
            },
            account = userAccessMapper.mapUser(user),
            firstName = user.details.firstName,
            lastName = user.details.lastName,
            canEdit = includeDisabled,
            isEnabled = isUserEnabled(user),
            isSelected = isUserSelected(user),
            linkText = if (!user.details.isCurrentUser && showLink) {
                strings.userActionLabel
            } else {
                null
            }
        )
    }

    private fun roleLabel(strings: LocalizedStrings, role: UserRole): String? {
        return when (role) {
            UserRole.ADMIN -> strings.adminSection
            UserRole.MANAGER -> strings.managerSection
            UserRole.WORKER -> strings.workerSection
            UserRole.SUBCONTRACTOR -> strings.subcontractorSection
        }
    }

}
