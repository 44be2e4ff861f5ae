/*
 * Builds the read-only member preview of a project: a localized title, an edit button only when
 * the result allows editing projects, and the users split into sections by a single SectionGrouper
 * kept for the mapper's lifetime.
 */
package app.mapper

import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import app.post.viewdata.ProjectMemberListPreviewViewData
import app.posts.ProjectMemberListPreviewResult
import app.presentation.mapper.SectionGrouper
import localize.LocalizedState

class ListingMapper(
    localizedContextResult: ObservableValue<LocalizedState>,
) : CachedViewProvider<LocalizedState, ProjectMemberListPreviewResult, ProjectMemberListPreviewViewData>(localizedContextResult) {

    override fun createView(context: LocalizedState, result: ProjectMemberListPreviewResult): ProjectMemberListPreviewViewData {
        return map(context, result)
    }

    private val grouper = SectionGrouper(
        editable = false,
        includeDisabled = false,
        showLink = false,
    )

    private fun map(
        context: LocalizedState,
        result: ProjectMemberListPreviewResult,
    ): ProjectMemberListPreviewViewData {
        // Every user is reported as enabled and none as selected, so the sections carry no
        // selection state. The grouper is also set to non-editable with no links.
        return ProjectMemberListPreviewViewData(
            title = context.locale.membersTitle(),
            editButtonText = context.locale.editMembersText().takeIf { result.canEditProjects },
            sections = grouper.buildSections(
                localizedStrings = context.locale,
                users = result.users,
                isUserEnabled = { true },
                isUserSelected = { false },
            ),
        )
    }
}
