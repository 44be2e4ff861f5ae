/*
 * Shows a titled list dialog offering a new estimate or a new invoice. A tap turns the picked
 * label into a DocumentChoice, passes it to the parent fragment manager through a
 * DialogResultRegistrarImpl keyed on this dialog's class, and then dismisses the dialog.
 */
package com.allator.probuild.app.documents.ui

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.allator.probuild.R

import h8.DocumentChoice

import q7.DialogResultRegistrar
import q7.DialogResultRegistrarImpl

class DocumentCreateListDialog: DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val estimate = getString(R.string.project_post_option_new_estimate)
        val invoice = getString(R.string.project_post_option_new_invoice)
        val items = arrayOf(estimate, invoice)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.button_text_create)
            .setItems(items) { dialog, which ->
                val selected = items[which]
                // The flags come from comparing the tapped label with both strings, so tapping the
                // second row (which = 1) yields DocumentChoice(false, true).
                val choice = DocumentChoice(selected == estimate, selected == invoice)
                val registrar: DialogResultRegistrar = DialogResultRegistrarImpl(this::class)
                registrar.register(parentFragmentManager, choice)
                dismiss()
            }
            .create()
    }

}
