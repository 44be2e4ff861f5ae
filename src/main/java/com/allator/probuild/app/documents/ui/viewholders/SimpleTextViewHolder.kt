/*
 * Shows an element's label text in a plain label layout, with no click handling and no stored
 * data; each bind just overwrites the text.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allator.probuild.R
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData

class SimpleTextViewHolder private constructor(
    view: View,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore
) : BaseElementViewHolder(view, pathProvider, elementCallback) {

    private val label: TextView = view.findViewById(R.id.label)

    fun bind(newViewData: ElementViewData) {
        label.text = newViewData.labelText
    }

    companion object {

        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): SimpleTextViewHolder {
            // create is the only way to build the holder, since the constructor is private. The
            // view is inflated without attaching to the parent, because the RecyclerView adds the
            // item view itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.simple_lbl, parent, false)

            return SimpleTextViewHolder(view, pathProvider, elementCallback)
        }
    }

}
