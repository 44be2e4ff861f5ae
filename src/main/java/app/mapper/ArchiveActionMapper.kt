/*
 * Maps one project list row, taking every string from the current LocalizedState. createView
 * overrides the base provider and just forwards to map. map works out the archive and unarchive
 * permissions once and reuses them for the buttons, the menu and its actions. Fields with nothing
 * to show come back as null.
 */
package app.mapper

import app.common.Threshold
import app.instance.view.CachedViewProvider
import app.model3.ActionViewData
import app.model3.ColorViewData
import app.model3.MenuViewData
import app.model3.TextWithFallbackData
import app.observable.ObservableValue
import app.post.viewdata.ProjectListItemViewData
import app.posts.ProjectListItemResult
import app.posts.toColor
import app.posts.toLabel
import app.contract.StringFormatter
import localize.LocalizedState

class ArchiveActionMapper(
      localizedContextResult: ObservableValue<LocalizedState>,
) : CachedViewProvider<LocalizedState, ProjectListItemResult, ProjectListItemViewData>(localizedContextResult) {

    override fun createView(localizedContext: LocalizedState, item: ProjectListItemResult): ProjectListItemViewData {
        return map(localizedContext, item)
    }

    private fun map(localizedContext: LocalizedState, projectData: ProjectListItemResult): ProjectListItemViewData {
        // The two flags test opposite isArchived values, so at most one is true. Both are false
        // when the project is not editable.
        val canArchive = projectData.canEditProject && !projectData.isArchived
        val canUnarchive = projectData.canEditProject && projectData.isArchived

        // listOfNotNull drops the action whose takeIf failed. Editable and active gives [ARCHIVE],
        // editable and archived gives [UNARCHIVE], and read-only gives an empty list and therefore
        // a null menu.
        val actions = listOfNotNull(
            ActionViewData(
                "ARCHIVE",
                "ARCHIVE",
                localizedContext.locale.archiveText(),
            ).takeIf { canArchive },
            ActionViewData(
                "UNARCHIVE",
                "UNARCHIVE",
                localizedContext.locale.unarchiveText(),
            ).takeIf { canUnarchive }
        )

        // Blank descriptions and zero clocked-in counts become null, and a missing status shows an
        // empty label in light gray. Unread counts render Above(99) as "99+", Below(5) as "5" and
        // Below(0) as null.
        return ProjectListItemViewData(
            projectKey = projectData.projectKey,
            projectName = projectData.projectName,
            projectDescription = projectData.projectDescription?.ifBlank { null },
            lastModifiedAtIso = projectData.lastModifiedAt,
            clientName = TextWithFallbackData(
                text = projectData.clientName,
                fallback = localizedContext.locale.noClientText()
            ),
            clockedInMemberCount = if (projectData.clockedInUserCount > 0) projectData.clockedInUserCount.toString() else null,
            projectMembersCount = if (projectData.memberCount == 1) {
                localizedContext.locale.oneMemberText()
            } else {
                // Any count other than one, zero included, goes through the template; for example,
                // 4 fills it with "4".
                StringFormatter.format(localizedContext.locale.memberCountTemplate(), projectData.memberCount.toString())
            },
            archivedText = localizedContext.locale.archivedLabel().takeIf { projectData.isArchived },
            status = projectData.status?.let { it.toLabel(localizedContext.locale) } ?: "",
            statusColor = (projectData.status?.toColor() ?: ColorViewData.lightGray),
            unreadPostCount = when (val unread = projectData.unreadPostCount) {
                is Threshold.Above -> "${unread.value}+"
                is Threshold.Below -> unread.value.takeIf { it != 0 }?.toString()
            },
            archiveButtonText = localizedContext.locale.archiveText().takeIf { canArchive },
            unarchiveButtonText = localizedContext.locale.unarchiveText().takeIf { canUnarchive },
            menu = MenuViewData(
                title = localizedContext.locale.projectActionsTitle(),
                actions = actions,
            ).takeIf { actions.isNotEmpty() },
        )
    }
}
