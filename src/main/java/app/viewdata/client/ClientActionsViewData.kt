/*
 * Labels for the client action buttons plus delete and discard confirmation dialogs; only save,
 * edit and delete labels are nullable.
 */
package app.viewdata.client

import app.model3.DialogViewData

data class ClientActionsViewData(
  val saveButtonText: String?,
  val cancelButtonText: String,
  val editButtonText: String?,
  val deleteButtonText: String?,
  val importButtonText: String,
  val deleteConfirmationDialog: DialogViewData,
  val discardConfirmationDialog: DialogViewData,
)
