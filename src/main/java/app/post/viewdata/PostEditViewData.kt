/*
 * Immutable snapshot of what a post edit screen renders: the title, delete and save flags with
 * optional save progress, nested view data for header, message, attachments and actions, and
 * optional dialogs.
 */
package app.post.viewdata

import app.model3.DialogViewData
import app.model3.ListSelectionViewData
import app.model3.TextFieldViewData

/**
 * Nullable members carry no value for that dialog, button text or progress; discardDialog is
 * required even when shouldConfirmDiscard is false.
 */
data class PostEditViewData(
    val title: String,

    val isDeleteInProgress: Boolean,
    val isSaveInProgress: Boolean,
    val saveProgress: Double?,
    val saveButtonText: String,
    val isSaveButtonEnabled: Boolean,

    val header: PostHeaderViewData,
    val message: TextFieldViewData,
    val attachments: PostAttachmentViewData,
    val actions: PostActionsViewData,
    val visibilitySelectionDialog: ListSelectionViewData?,

    val deleteButtonText: String?,
    val deleteConfirmationDialog: DialogViewData?,

    val shouldConfirmDiscard: Boolean,
    val discardDialog: DialogViewData,

    val downloadProgressDialog: ProgressDialogViewData?
)
