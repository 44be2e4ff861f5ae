/*
 * Holds the state of a project edit screen as one immutable value. It carries flags for loading
 * and for a save in progress, the header and button texts, and the field models for name,
 * description, status, client and location. It also holds the discard, delete and archive dialog
 * models.
 */
package app.post.viewdata

import app.model3.DialogViewData
import app.model3.DropdownViewData
import app.model3.LocationViewData
import app.model3.TextFieldViewData

data class ProjectEditViewData(
    val isLoaded: Boolean,
    val title: String,
    val saveButtonText: String?,
    val cancelButtonText: String,
    val archiveButtonText: String?,
    val unarchiveButtonText: String?,
    val deleteButtonText: String?,
    val name: TextFieldViewData,
    val description: TextFieldViewData,
    val status: DropdownViewData,
    val client: ProjectEditClientViewData,
    val location: LocationViewData,
    val isSaveInProgress: Boolean,
    val shouldConfirmDiscard: Boolean,
    val discardConfirmationDialog: DialogViewData,
    val deleteProjectDialog: DialogViewData?,
    val archiveProjectDialog: DialogViewData?
)
