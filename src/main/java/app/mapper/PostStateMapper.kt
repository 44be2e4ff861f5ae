/*
 * Maps a PostEditResult into the post editor screen. mapItem returns null if the header
 * (HeaderMapper) or the attachments (ReportViewDataMapper with both flags true) fail to resolve.
 * Otherwise it combines them with an action list from ActionListBuilder, driven by the
 * constructor's isOwner, isGroup and isGuest flags. Texts, flags and dialogs are derived from the
 * result's new-post, save, delete, visibility and modification state.
 */
package app.mapper

import app.actions.ActionKeyValue
import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.model3.ListSelectionItemViewData
import app.model3.ListSelectionViewData
import app.model3.TextFieldViewData
import app.observable.ObservableValue
import app.post.viewdata.PostAttachmentViewData
import app.post.viewdata.PostEditViewData
import app.post.viewdata.ProgressDialogViewData
import app.posts.DocumentEditor
import app.posts.PostEditResult
import app.roles.Role as Role2
import app.roles.RoleLabels
import app.ui.summary.createSummary
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter

class PostStateMapper(
        private val isOwner: Boolean,
        private val isGroup: Boolean,
        private val isGuest: Boolean,
        localizedContextResult: ObservableValue<*>
) : CachedViewProvider<LocalizedState, PostEditResult, PostEditViewData>(localizedContextResult) {

    private val headerMapper = HeaderMapper(localizedContextResult)

    private val actionMapper = ActionListBuilder()

    private val detailsMapper = ReportViewDataMapper(true, true, localizedContextResult)

    /**
     * Formats the first document's summary name. When there are no documents, or any step in the
     * chain is null, the fallback string is used instead.
     */
    private fun resolveTitle(attachmentData: PostAttachmentViewData, strings: LocalizedStrings): String? {
        return attachmentData.documents?.toList()?.firstOrNull()?.summary?.name?.let { name ->
            StringFormatter.format(strings.documentNameFormat(), name)
        } ?: strings.documentNameFallback()
    }

    private fun buildMetadata(result: PostEditResult, strings: LocalizedStrings): ProgressDialogViewData? {
        return result.attachments.createSummary(strings, result.isOffline)
    }

    override fun createView(context: LocalizedState, state: PostEditResult): PostEditViewData? {
        return mapItem(context, state)
    }

    /**
     * Header and then attachments are resolved before anything else, and a null from either aborts
     * the whole view.
     */
    protected fun mapItem(context: LocalizedState, result: PostEditResult): PostEditViewData? {
        val header = headerMapper.resolve(result.header) ?: return null

        val attachmentData = detailsMapper.resolve(result.attachments) ?: return null

        val actions = actionMapper.buildActionList(
                true,
                isOwner,
                isGroup,
                isGuest,
                result.canCreateAndEditDocuments,
                context.locale)

        val title = if (result.isNewPost) {
            context.locale.newPostTitle()
        } else {
            context.locale.editPostTitle()
        }

        // Each progress flag compares against a single state: only DELETING and SAVING count as in
        // progress.
        val isDeleting = result.deleteState == DocumentEditor.DeletionState.DELETING
        val isSaving = result.saveState == DocumentEditor.SaveState.SAVING
        val saveProgress = result.saveProgress
        val saveButtonText = if (result.isNewPost) {
            context.locale.newPostSaveButton()
        } else {
            context.locale.editPostSaveButton()
        }
        // Save is disabled while the empty-message error is shown or a save runs; for example,
        // isMessageEmptyError = false during SAVING still gives false.
        val isSaveEnabled = !result.isMessageEmptyError && result.saveState != DocumentEditor.SaveState.SAVING

        // Focus goes to the message only for a new post opened with no first-load action or with
        // WRITE; a new post opened with any other action stays unfocused. A null message shows as
        // empty text.
        val messageField = TextFieldViewData(
                label = context.locale.messageLabel(),
                text = result.message ?: "",
                error = if (result.isMessageEmptyError) {
                    context.locale.messageHelper()
                } else {
                    null
                },
                autoFocus = result.isNewPost && (result.actionOnFirstLoad == null || result.actionOnFirstLoad == ActionKeyValue.WRITE),
                multiline = true)

        // Built only while visibility is being chosen. There is one item per Role2 value in
        // declaration order, each selected when rolesList holds its key, with ADMIN flagged
        // alwaysSelected. The description comes from resolveTitle.
        val visibilityData = if (result.isSelectingVisibility) {
            ListSelectionViewData(
                    title = context.locale.visibilityTitle(),
                    description = resolveTitle(attachmentData, context.locale),
                    items = Role2.values().map { role ->
                        ListSelectionItemViewData(
                                itemKey = role.key,
                                itemName = RoleLabels.name(role, context.locale),
                                itemDescription = null,
                                selected = result.rolesList.contains(role.key),
                                alwaysSelected = role.key == Role2.ADMIN.key)
                    })
        } else {
            null
        }

        // New posts get no delete button text.
        val deleteButtonText = if (result.isNewPost) {
            null
        } else {
            context.locale.deletePostButton()
        }

        // The confirmation dialog appears only in the CONFIRMING deletion state, not while
        // DELETING.
        val errorData = if (result.deleteState == DocumentEditor.DeletionState.CONFIRMING) {
            DialogViewData(title = context.locale.confirmTitle(),
                    message = context.locale.confirmMessage(),
                    cancelButtonText = context.locale.cancelButton(),
                    confirmButtonText = context.locale.deleteButtonText(),
                    confirmButtonIsDestructive = true)
        } else {
            null
        }

        // The discard dialog is built on every call, and isModified is passed separately as
        // shouldConfirmDiscard.
        val isConfirming = result.isModified
        val discardDialog = DialogViewData(title = context.locale.discardTitle(),
                message = context.locale.discardMessage(),
                cancelButtonText = context.locale.cancelText(),
                confirmButtonText = context.locale.confirmText(),
                confirmButtonIsDestructive = true)

        // Download progress summary built from the attachments with the offline flag.
        val downloadProgress = buildMetadata(result, context.locale)

        return PostEditViewData(
                title = title,
                isDeleteInProgress = isDeleting,
                isSaveInProgress = isSaving,
                saveProgress = saveProgress,
                saveButtonText = saveButtonText,
                isSaveButtonEnabled = isSaveEnabled,

                header = header,
                message = messageField,
                attachments = attachmentData,
                actions = actions,
                visibilitySelectionDialog = visibilityData,
                deleteButtonText = deleteButtonText,
                deleteConfirmationDialog = errorData,
                shouldConfirmDiscard = isConfirming,
                discardDialog = discardDialog,
                downloadProgressDialog = downloadProgress)
    }
}
