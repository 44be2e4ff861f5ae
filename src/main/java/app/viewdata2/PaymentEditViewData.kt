/*
 * Captures a payment edit form as one value: button texts with enabled and in-progress flags,
 * dialogs, the outstanding amount, and the amount, method, date and notes inputs.
 */
package app.viewdata2

import app.model3.DateSelectionViewData
import app.model3.DialogViewData
import app.model3.LabeledValueViewData
import app.model3.ListSelectionViewData
import app.model3.TextFieldViewData

data class PaymentEditViewData(
    val title: String,
    val saveButtonText: String,
    val isSaveButtonEnabled: Boolean,
    val deleteButtonText: String?,
    val isSaveInProgress: Boolean,
    val isDeleteInProgress: Boolean,
    val shouldConfirmDiscard: Boolean,
    val discardConfirmationDialog: DialogViewData,
    val deleteConfirmationDialog: DialogViewData?,
    val outstandingAmount: String,
    val outstandingLabel: String,
    val amount: TextFieldViewData,
    val method: LabeledValueViewData,
    val methodSelectionList: ListSelectionViewData,
    val paidAt: DateSelectionViewData,
    val notes: TextFieldViewData
)
