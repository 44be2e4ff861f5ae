/*
 * Builds an alert dialog from the view model's current markup dialog event. It holds an optional
 * message, one radio button per option in the dialog title, and a text field for the amount.
 * Confirming writes the checked option's identifier as the unit and the typed text as the amount
 * through the view model's repository, then clears the selection. The negative button and
 * cancelling only clear it. The event and document key are read once, when the dialog is created,
 * so later changes to them do not reach a dialog that is already open.
 */
package com.allator.probuild.app.selection

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.navGraphViewModels
import app.documents.viewmodel.DocumentViewModel
import com.allator.probuild.R

/**
 * The form editor's markup-or-discount dialog (DocumentEditFragment shows it while the document has one open): the
 * percent/currency toggle and the amount, written to the element's unit and amount elements; closing it clears the
 * document's selection. Its texts come from the view data's MarkupOrDiscountDialog.
 */
class SelectedDocumentDialog : DialogFragment() {
    /**
     * Scoped to the document navigation graph, so this dialog gets the same DocumentViewModel
     * instance as the graph's other destinations.
     */
    private val viewModel by navGraphViewModels<DocumentViewModel>(R.id.document_nav_graph) { defaultViewModelProviderFactory }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If either value is null the dialog still opens, but confirming then skips both writes
        // and only clears the selection.
        val dialog = viewModel.markupDialogEvent.value
        val documentKey = viewModel.viewDataEvent.value?.info?.eltaTecKey
        val context = requireContext()
        val units = RadioGroup(context).apply { orientation = RadioGroup.HORIZONTAL }
        dialog?.dialogTitle?.buttons?.forEachIndexed { index, button ->
            units.addView(RadioButton(context).apply {
                // Ids start at 1 so that an id minus one is the option's index: checked id 3 gives
                // option 2. With nothing checked, checkedRadioButtonId is -1, getOrNull(-2) yields
                // null, and no unit is written.
                id = index + 1
                text = button.display
                // Only the option at selectedButtonIndex starts checked. If that index is out of
                // range, no button starts checked.
                isChecked = index == dialog.dialogTitle.selectedButtonIndex
            })
        }
        val amount = EditText(context).apply {
            hint = dialog?.textFieldViewData?.label
            setText(dialog?.textFieldViewData?.text)
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            dialog?.message?.let { addView(TextView(context).apply { text = it }) }
            addView(units)
            addView(amount)
        }
        return AlertDialog.Builder(context)
            .setTitle(dialog?.title)
            .setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (dialog != null && documentKey != null) {
                    // Writes the unit only when a checked option maps back to a button.
                    dialog.dialogTitle.buttons.getOrNull(units.checkedRadioButtonId - 1)?.let {
                        viewModel.repository.setUnit(dialog.markupUnitKey, it.identifier)
                    }
                    // The amount is written as the raw field text, even when the field is empty.
                    viewModel.repository.setValue(documentKey, dialog.markupAmountKey, amount.text.toString())
                }
                // Runs even when the event or key was null, so confirming always ends the
                // selection.
                viewModel.repository.clearSelection()
            }
            .setNegativeButton(dialog?.summaryHelper) { _, _ -> viewModel.repository.clearSelection() }
            .create()
    }

    /**
     * Cancelling by back press or an outside tap does not run either button listener, so the
     * selection is cleared here as well.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        viewModel.repository.clearSelection()
    }

    companion object {
        fun newInstance() = SelectedDocumentDialog()
    }
}
