/*
 * Shows one document element as a single button whose caption comes from the bound data's
 * repeatPhoto text. The factory inflates the button layout and the constructor wires the click
 * listener once. bind swaps in the current data, and a click sends the element key and the row
 * definition key through putText on the callback held by the base class.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.allator.probuild.R
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData

class ActionButtonViewHolder private constructor(
    view: View,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore
) : BaseElementViewHolder(view, pathProvider, elementCallback), View.OnClickListener {

    private val button: Button = view.findViewById(R.id.button)

    /**
     * Null until the first bind, so a click before then does nothing; both keys must also be
     * non-null for putText to run.
     */
    private var viewData: ElementViewData? = null

    init {
        button.setOnClickListener(this)
    }
    fun bind(elementViewData: ElementViewData) {
        viewData = elementViewData
        button.text = elementViewData.repeatPhoto?.text
    }

    override fun onClick(view: View) {
        val elementKey = viewData?.elementKey
        val newKey = viewData?.rowDocumentDefinitionKey
        if (elementKey != null && newKey != null) {
            elementCallback.putText(elementKey, newKey)
        }
    }

    companion object {

        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): ActionButtonViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.simple_btn, parent, false)

            return ActionButtonViewHolder(view, pathProvider, elementCallback)
        }
    }

}
