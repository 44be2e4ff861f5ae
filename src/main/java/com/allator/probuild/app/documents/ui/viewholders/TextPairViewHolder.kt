/*
 * Shows an element as a read-only label and value pair. create inflates the text pair cell, and
 * bind copies labelText and the text field's text into the two views, with no click or edit
 * handling.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData
import com.allator.probuild.R

class TextPairViewHolder private constructor(
        view: View,
        pathProvider: DatabasePaths,
        elementCallback: KeyValueStore
) : BaseElementViewHolder(view, pathProvider, elementCallback) {

    private val titleView: TextView = view.findViewById(R.id.title_view)
    private val valueView: TextView = view.findViewById(R.id.value_view)

    private var viewData: ElementViewData? = null

    fun bind(newViewData: ElementViewData) {
        viewData = newViewData
        titleView.text = newViewData.labelText
        // A missing textField sets null, which a TextView shows as empty, so a reused view never
        // keeps the previous row's value.
        valueView.text = newViewData.textField?.text
    }

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): TextPairViewHolder {
            return TextPairViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.cell_text_pair, parent, false),
                pathProvider,
                elementCallback
            )
        }
    }
}
