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
import app.ui.summary.SummaryBuilder
import app.format2.DurationFormatter
import localize.LocalizedState

/**
 * Maps [ProjectPreviewResult] to [ProjectPreviewViewData].
 *
 * @param isEditable Passed to the post item mapper
 * @param showContacts Whether the action list shows the contacts action
 * @param showLinks Whether the action list shows the links action
 * @param showFiles Whether the action list shows the files action
 * @param isSharable Passed to the post item mapper
 */
class ProjectMapper(
    isEditable: Boolean,
    private val showContacts: Boolean,
    private val showLinks: Boolean,
    private val showFiles: Boolean,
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
    private val ownerResolver = UserAccessMapper(isEditable = false)

    private fun map(
        context: LocalizedState,
        result: ProjectPreviewResult,
    ): ProjectPreviewViewData? {
        val currentUser = result.currentUser
        // The same action list feeds the main action and the create-section menu. Sharing is
        // always off, and editability follows the document permission rather than the project
        // permission.
        val actionList = linkMapper.buildActionList(
            isShareable = false,
            showContacts = showContacts,
            showWebsites = showLinks,
            showFiles = showFiles,
            isEditable = result.canCreateAndEditDocuments,
            locale = context.locale,
        )

        return ProjectPreviewViewData(
            title = result.projectName ?: "",

            mainAction = MainActionViewData(context.locale.postActionsText(), actionList.actions),

            // header section with the project details
            headerSection = buildContact(result = result, locale = context.locale),

            // create section for posting an update
            createSection = ProjectPreviewCreateViewData(
                owner = ownerResolver.mapUser(currentUser),
                hint = context.locale.createPostHint(),
                menu = actionList,
            ),

            postSection = contactMapper.resolveAll(result.posts) { it.postKey }
                ?: return null,
            hasMoreItems = result.hasMorePostsAtBottom,
            isLoadingMore = result.isLoadingPostsAtBottom,

            noContentToView = if (result.posts.isEmpty() && !result.isLoadingPostsAtBottom) {
                // The empty state appears only when there are no posts and nothing is loading at
                // the bottom.
                EmptyViewData(
                    isLoading = false,
                    title = context.locale.noPostsTitle(),
                    message = context.locale.noPostsMessage(),
                    loadMoreText = context.locale.noPostsActionText(),
                )
            } else {
                null
            },

            bottomSheet = result.pendingAction?.let {
                // The sheet exists whenever an action is pending. Its contents do not depend on
                // which action it is.
                fileMapper.createSettingsItem(context.locale)
            },

            // delete dialog for confirming deletion
            deleteDialog = if (result.isDeleteProjectPending) {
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
            downloadProgress = findPrimaryLink(result, context.locale)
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
            StringFormatter(locale.clockedInCountTemplate()).format(result.clockedInMemberCount.toString())
        } else {
            null
        }

        // The clocked-in text goes to the top bar only when the user cannot see the timesheet
        // total. Otherwise it appears in timesheetData alongside the total.
        return ProjectPreviewHeaderViewData(
            // top bar
            state = locale.archivedStateText().takeIf { result.isArchived },
            title = result.projectName ?: "",
            status = result.status.toStatusViewData(
                canEdit = result.canEditProject,
                locale = locale
            ),
            time = timeSummaryText.takeUnless { result.userHasAccessToTimesheetTotal },

            // project details
            color = (result.status?.toColor()),
            description = result.description?.ifBlank { null },
            location = ReadonlyLocationViewData(
                address = result.location?.address?.ifBlank { null },
                latitude = result.location?.latitude,
                longitude = result.location?.longitude
            ),
            lastModifiedText = formatLastModified(locale, result.lastModifiedAt),

            // timesheet total
            timesheetData = ProjectTimesheetViewData(
                timesheetTotalIsLoaded = result.timesheetTotalIsLoaded,
                userHasAccessToTimesheetTotal = result.userHasAccessToTimesheetTotal,
                timesheetTotal = result.timesheetTotal?.let { DurationFormatter.FORMATTER.format(it) },
                timesheetText = timeSummaryText
            ),

            // menu options
            menuText = locale.editProjectMenuText().takeIf { result.canEditProject },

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
            progressData = SummaryBuilder.createSummary(
                attachments,
                locale,
                post.content.isOffline
            ) ?: return null
        )
    }
}
