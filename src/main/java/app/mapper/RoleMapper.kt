package app.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.observable.ObservableValue
import app.posts.ProjectMemberListEditor
import app.posts.ProjectMemberListEditResult
import app.post.viewdata.ProjectMemberListEditViewData
import app.presentation.mapper.SectionGrouper
import app.roles.Role as Role2
import localize.LocalizedState

/**
 * Maps [ProjectMemberListEditResult] → [ProjectMemberListEditViewData].
 *
 * Non-admin users are grouped into sections by role.
 */
class RoleMapper(
    localizedContextResult: ObservableValue<LocalizedState>,
) : CachedViewProvider<LocalizedState, ProjectMemberListEditResult, ProjectMemberListEditViewData>(localizedContextResult) {

    override fun createView(context: LocalizedState, result: ProjectMemberListEditResult): ProjectMemberListEditViewData {
        return map(context, result)
    }

    /**
     * Sections are sorted by group name, and no separate search-results group is produced.
     */
    private val roleGrouper = SectionGrouper(
        filterNonAdmins = false,
        sortByGroupName = true,
        generateSearchResultsGroup = false,
    )

    private fun map(
        context: LocalizedState,
        result: ProjectMemberListEditResult,
    ): ProjectMemberListEditViewData {
        // Admin users are dropped by itemFilter. isInGroup is true for users whose key is among
        // the project's member keys.
        val sections = roleGrouper.buildSections(
            locale = context.locale,
            users = result.users,
            itemFilter = { it.details.role != Role2.ADMIN },
            isInGroup = { it.userKey in result.projectMemberUserKeys },
            groupLabel = { roleLabel(context, it) },
            groupHint = { roleHint(context, it) },
        )

        // The cancel text is omitted for a new project, and the add action requires edit
        // permission. The unsaved-changes dialog is always built; whether it is shown depends on
        // isModified.
        return ProjectMemberListEditViewData(
            title = context.locale.editMembersTitle(),
            groups = sections,
            addText = context.locale.addMembersText().takeIf { result.canEditProjects },
            emptyListText = context.locale.cancelText().takeUnless { result.isNewProject },
            isSaving = result.saveState == ProjectMemberListEditor.SaveState.SAVING,
            isModified = result.isModified,
            unsavedChangesDialog = DialogViewData(
                context.locale.unsavedChangesTitle(),
                context.locale.unsavedChangesMessage(),
                context.locale.unsavedChangesCancelText(),
                context.locale.unsavedChangesConfirmText(),
                true,
            ),
        )
    }

    /**
     * The when has no else branch, so adding a Role2 value does not compile until it gets a label
     * here.
     */
    private fun roleLabel(context: LocalizedState, role: Role2): String {
        return when (role) {
            Role2.ADMIN -> context.locale.adminRoleLabel()
            Role2.MANAGER -> context.locale.managerRoleLabel()
            Role2.WORKER -> context.locale.workerRoleLabel()
            Role2.SUBCONTRACTOR -> context.locale.subcontractorRoleLabel()
        }
    }

    /**
     * Only ADMIN carries a hint. Every other role returns null.
     */
    private fun roleHint(context: LocalizedState, role: Role2): String? {
        return when (role) {
            Role2.ADMIN -> context.locale.adminRoleHint()
            Role2.MANAGER -> null
            Role2.WORKER -> null
            Role2.SUBCONTRACTOR -> null
        }
    }
}
