package app.post.viewdata

import app.model3.DialogViewData
import app.model3.ListSelectionViewData

/**
 * Generated equality compares every section, so any section change gives an unequal value.
 */
data class ProjectMemberListEditViewData(
    val title: String,
    val sections: List<ListSelectionViewData>,
    val cancelButtonTitle: String?,
    val saveButtonTitle: String?,
    val isSaveInProgress: Boolean,
    val shouldConfirmDiscard: Boolean,
    val discardConfirmationDialog: DialogViewData
)
