package app.mapper

import app.instance.view.CachedViewProvider
import app.model3.MainActionViewData
import app.post.viewdata.ReadonlyLocationViewData
import app.observable.ObservableValue
import app.post.viewdata.PostProgressDialogViewData
import app.post.viewdata.ProjectPreviewClientViewData
import app.post.viewdata.ProjectPreviewCreateViewData
import app.post.viewdata.ProjectPreviewHeaderViewData
import app.post.viewdata.ProjectPreviewViewData
import app.posts.ProjectPreviewResult
import app.presentation.mapper.UserAccessMapper
import app.model3.DialogViewData
import app.post.viewdata.ProjectTimesheetViewData
import app.model3.EmptyViewData
import app.ui.summary.createSummary
import app.format2.DurationFormatter
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.posts.toColor
import app.ui.status.DropdownMapper
import localize.LocalizedState

/**
 * Maps [ProjectPreviewResult] to [ProjectPreviewViewData].
 *
 * @param isEditable Passed to the post item mapper
 * @param showTakePhotos Whether the action list shows the take photos action
 * @param showSelectPhotos Whether the action list shows the select photos action
 * @param showCreateEstimateAndInvoice Whether the action list shows the create estimate and invoice actions
 * @param isSharable Passed to the post item mapper
 */
class ProjectMapper(
    isEditable: Boolean,
    private val showTakePhotos: Boolean,
    private val showSelectPhotos: Boolean,
    private val showCreateEstimateAndInvoice: Boolean,
    isSharable: Boolean,
    localizedContextResult: ObservableValue<LocalizedState>,
) : CachedViewProvider<LocalizedState, ProjectPreviewResult, ProjectPreviewViewData>(localizedContextResult) {

    /**
     * Returns null while the posts cannot be resolved, so no partial preview is emitted.
     */
    override fun createView(context: LocalizedState, result: ProjectPreviewResult): ProjectPreviewViewData? {
        return map(context, result)
    }

    private val contactMapper = DetailsMapper(
        isEditable = isEditable,
        isSharable = isSharable,
        localizedContextResult = localizedContextResult,
    )
    private val linkMapper = ActionListBuilder()
    private val fileMapper = SettingsItemFactory()
    /**
     * Used only to map the current user as the owner of the create section, and never editable.
     */
    private val ownerResolver = UserAccessMapper(editable = false)

    private fun map(
        context: LocalizedState,
        result: ProjectPreviewResult,
    ): ProjectPreviewViewData? {
        val currentUser = result.currentUser
        // The same action list feeds the main action and the create-section menu. isOnline is
        // always off, so writing is offered, and selecting an estimate or invoice follows the
        // document permission rather than the project permission.
        val actionList = linkMapper.buildActionList(
            isOnline = false,
            canAttachPhotos = showTakePhotos,
            canAttachPresets = showSelectPhotos,
            canCreateInvoiceOrEstimate = showCreateEstimateAndInvoice,
            canSelectInvoiceOrEstimate = result.canCreateAndEditDocuments,
            localizedStrings = context.locale,
        )

        return ProjectPreviewViewData(
            title = result.projectName ?: "",

            mainAction = MainActionViewData(context.locale.postActionsText(), actionList.addMoreContentMenu),

            // header section with the project details
            header = buildContact(result = result, locale = context.locale),

            // create section for posting an update
            create = ProjectPreviewCreateViewData(
                avatar = ownerResolver.mapUser(currentUser),
                writeSomething = context.locale.createPostHint(),
                actions = actionList,
            ),

            posts = contactMapper.resolveAll(result.posts) { it.postKey }
                ?: return null,
            hasMoreAtBottom = result.hasMorePostsAtBottom,
            isLoadingAtBottom = result.isLoadingPostsAtBottom,

            empty = if (result.posts.isEmpty() && !result.isLoadingPostsAtBottom) {
                // The empty state appears only when there are no posts and nothing is loading at
                // the bottom.
                EmptyViewData(
                    isSearching = false,
                    title = context.locale.noPostsTitle(),
                    subtitle = context.locale.noPostsMessage(),
                    actionButtonText = context.locale.noPostsActionText(),
                )
            } else {
                null
            },

            deletePostDialog = result.pendingDeletePostKey?.let {
                // The dialog exists whenever a post deletion is pending. Its contents do not
                // depend on which post it is.
                fileMapper.createSettingsItem(context.locale)
            },

            // delete dialog for confirming deletion
            deleteProjectDialog = if (result.isDeleteProjectPending) {
                // Built only while a project deletion is pending. A null dialog means nothing is
                // shown.
                DialogViewData(
                    context.locale.deleteProjectTitle(),
                    context.locale.deleteProjectMessage(),
                    context.locale.cancelText(),
                    context.locale.deleteText(),
                    true,
                )
            } else {
                null
            },

            // download progress
            postDownloadProgressDialog = findPrimaryLink(result, context.locale)
        )
    }

    /**
     * Builds the header section with all detail fields.
     */
    private fun buildContact(
        result: ProjectPreviewResult,
        locale: LocalizedStrings,
    ): ProjectPreviewHeaderViewData {
        // Only a positive count produces text, so a count of 0 leaves both the top bar and the
        // timesheet text empty.
        val timeSummaryText = if (result.clockedInMemberCount > 0) {
            StringFormatter.format(locale.clockedInCountTemplate(), result.clockedInMemberCount.toString())
        } else {
            null
        }

        // The clocked-in text goes to the top bar only when the user cannot see the timesheet
        // total. Otherwise it appears in timesheets alongside the total.
        return ProjectPreviewHeaderViewData(
            // top bar
            projectArchivedText = locale.archivedLabel().takeIf { result.isArchived },
            projectName = result.projectName ?: "",
            projectStatus = DropdownMapper.buildDropdown(result.status, result.canEditProject, locale),
            projectClockedInMemberCount = timeSummaryText.takeUnless { result.userHasAccessToTimesheetTotal },

            // project details
            projectStatusColor = (result.status?.toColor()),
            projectDescription = result.description?.ifBlank { null },
            projectLocation = ReadonlyLocationViewData(
                address = result.location?.address?.ifBlank { null },
                lat = result.location?.lat,
                lng = result.location?.lng
            ),
            // Exactly one member has its own text; every other count, 0 included, fills the
            // template.
            memberCount = if (result.membersCount == 1) {
                locale.oneMemberText()
            } else {
                StringFormatter.format(locale.memberCountTemplate(), result.membersCount.toString())
            },

            // timesheet total
            timesheets = ProjectTimesheetViewData(
                isLoaded = result.timesheetTotalIsLoaded,
                isVisible = result.userHasAccessToTimesheetTotal,
                totalTime = result.timesheetTotal?.let { DurationFormatter.formatDuration(it) },
                clockedInMemberCount = timeSummaryText
            ),

            // menu options
            editInfoButton = locale.editProjectMenuText().takeIf { result.canEditProject },

            // client data section
            client = if (result.clientKey == null || result.clientName == null) {
                // The client section needs both key and name. If either is null, the whole section
                // is hidden.
                null
            } else {
                ProjectPreviewClientViewData(clientKey = result.clientKey, clientName = result.clientName)
            },
        )
    }

    /**
     * Picks the first post with an attachment download in progress. Returns null when no such post
     * exists or when no summary can be built for it.
     */
    private fun findPrimaryLink(result: ProjectPreviewResult, locale: LocalizedStrings): PostProgressDialogViewData? {
        val post = result.posts.firstOrNull {
            it.content?.attachments?.downloadingActionProgress != null
        } ?: return null
        val attachments = post.content?.attachments ?: return null

        return PostProgressDialogViewData(
            postKey = post.postKey,
            dialog = attachments.createSummary(
                locale,
                post.content.isOffline
            ) ?: return null
        )
    }
}
