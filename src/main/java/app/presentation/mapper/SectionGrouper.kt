/*
 * Builds the sectioned user list used by the list mappers. Users are sorted by first name, grouped
 * by role, and emitted as one section per role that has users, in Role's declaration order. Each
 * row comes from buildUserItem, which combines the user's details with predicates the caller
 * passes for enabled and selected. The constructor flags are fixed per instance. Avatars come from
 * a single UserAccessMapper created with the grouper.
 */
package app.presentation.mapper

import app.phonechange.UserResult
import app.roles.Role as UserRole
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
     * editable goes only to the avatar mapper, where it decides whether the clocked-in state can
     * show.
     */
    private val userAccessMapper = UserAccessMapper(editable = editable)

    /**
     * Section titles default to roleLabel and descriptions default to null. Callers may override
     * either per role.
     */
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
        // groupBy keeps encounter order, so each role's users stay sorted by first name. A missing
        // first name sorts as empty text.
        val usersBySection = users
            .sortedByCaseInsensitiveKey { it.details.firstName ?: "" }
            .groupBy { it.details.role }

        // Looping over Role.values() rather than the map fixes the section order. mapNotNull drops
        // roles with no users, so a list holding only workers and admins yields exactly two
        // sections.
        return UserRole.values().mapNotNull { role ->
            val roleUsers = usersBySection[role]
                ?.takeIf(List<UserResult>::isNotEmpty) ?: return@mapNotNull null

            // A role whose title lambda returns null gets an empty title, not a missing section.
            UserListSectionViewData(
                title = createSectionTitle(role) ?: "",
                users = roleUsers.map {
                    buildUserItem(localizedStrings, it, isUserEnabled, isUserSelected)
                },
                sectionDescription = createSectionDescription(role)
            )
        }
    }

    private fun buildUserItem(
        strings: LocalizedStrings,
        user: UserResult,
        isUserEnabled: (UserResult) -> Boolean,
        isUserSelected: (UserResult) -> Boolean
    ): UserListItemViewData {
        return UserListItemViewData(
            userKey = user.userKey,
            name = if (user.details.isMe) {
                // The current user's name is wrapped in currentUserNameFormat and also italicized.
                StringFormatter.format(
                    strings.currentUserNameFormat(),
                    user.details.fullName ?: ""
                )
            } else {
                user.details.fullName ?: ""
            },
            isNameItalicized = user.details.isMe,
            phoneNumber = when {
                // A user who has never logged in gets the number wrapped in pendingUserInfoFormat.
                // A missing number is passed as empty text.
                user.state.hasLoggedIn -> user.details.formattedPhoneNumber ?: ""
                else -> StringFormatter.format(
                    strings.pendingUserInfoFormat(),
                    user.details.formattedPhoneNumber ?: ""
                )
            },
            avatar = userAccessMapper.mapUser(user),
            firstName = user.details.firstName,
            lastName = user.details.lastName,
            isMultiSelect = includeDisabled,
            isEnabled = isUserEnabled(user),
            isSelected = isUserSelected(user),
            deleteButtonText = if (!user.details.isMe && showLink) {
                // No delete label appears on the user's own row, and others get one only when
                // showLink is set.
                strings.userActionLabel()
            } else {
                null
            }
        )
    }

    /**
     * This when has no else, so adding a role to the enum will not compile until it gets a label
     * here.
     */
    private fun roleLabel(strings: LocalizedStrings, role: UserRole): String? {
        return when (role) {
            UserRole.ADMIN -> strings.adminSection()
            UserRole.MANAGER -> strings.managerSection()
            UserRole.WORKER -> strings.workerSection()
            UserRole.SUBCONTRACTOR -> strings.subcontractorSection()
        }
    }

}
