/*
 * Builds the member editing screen of a project from an edit result. map hands the users to a
 * SectionGrouper with per-user checks for enabled and selected. It also passes per-role lookups
 * that name each section through roleLabel and describe it through roleHint. The buttons, the
 * saving flag and the discard dialog then come from flags on the result.
 */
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

    /**
     * Overrides the base provider's hook; all mapping happens in map.
     */
    override fun createView(context: LocalizedState, result: ProjectMemberListEditResult): ProjectMemberListEditViewData {
        return map(context, result)
    }

    /**
     * Rows carry a checkbox (multi-select); no delete link.
     */
    private val roleGrouper = SectionGrouper(
        editable = false,
        includeDisabled = true,
        showLink = false,
    )

    private fun map(
        context: LocalizedState,
        result: ProjectMemberListEditResult,
    ): ProjectMemberListEditViewData {
        // Admin users can't be unticked. A user is ticked when their key is among the project's
        // member keys.
        val sections = roleGrouper.buildSections(
            localizedStrings = context.locale,
            users = result.users,
            isUserEnabled = { it.details.role != Role2.ADMIN },
            isUserSelected = { it.userKey in result.projectMemberUserKeys },
            createSectionTitle = { roleLabel(context, it) },
            createSectionDescription = { roleHint(context, it) },
        )

        // Cancel is hidden for a new project, save appears only with edit permission, and
        // isSaveInProgress holds only in the SAVING state. The discard dialog is always built,
        // whatever isModified says.
        return ProjectMemberListEditViewData(
            title = context.locale.editMembersTitle(),
            sections = sections,
            cancelButtonTitle = context.locale.cancelText().takeUnless { result.isNewProject },
            saveButtonTitle = context.locale.addMembersText().takeIf { result.canEditProjects },
            isSaveInProgress = result.saveState == ProjectMemberListEditor.SaveState.SAVING,
            shouldConfirmDiscard = result.isModified,
            discardConfirmationDialog = DialogViewData(
                context.locale.unsavedChangesTitle(),
                context.locale.unsavedChangesMessage(),
                context.locale.unsavedChangesCancelText(),
                context.locale.unsavedChangesConfirmText(),
                true,
            ),
        )
    }

    /**
     * An exhaustive when with no else, so a new Role2 entry fails to compile until it gets a label
     * here.
     */
    private fun roleLabel(context: LocalizedState, role: Role2): String {
        return when (role) {
            Role2.ADMIN -> context.locale.roleAdminName()
            Role2.MANAGER -> context.locale.roleManagerName()
            Role2.WORKER -> context.locale.roleWorkerName()
            Role2.SUBCONTRACTOR -> context.locale.roleSubcontractorName()
        }
    }

    /**
     * Only the ADMIN section gets a description; the other three roles return null. Listing each
     * role instead of using else forces a decision for any new role.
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
