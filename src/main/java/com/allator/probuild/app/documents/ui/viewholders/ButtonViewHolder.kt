/*
 * Renders an element as a button captioned with the bound data's repeatItem text. On click it
 * sends the element key and the row definition key to putAlias on the base class's callback. The
 * holder is built only through create and binds by replacing its stored data. That data is read at
 * click time, so a rebound holder reports the newest element.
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

class ButtonViewHolder private constructor(
    view: View,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore
) : BaseElementViewHolder(view, pathProvider, elementCallback), View.OnClickListener {

    private val button: Button = view.findViewById(R.id.button)

    private var viewData: ElementViewData? = null

    init {
        button.setOnClickListener(this)
    }

    fun bind(newViewData: ElementViewData) {
        viewData = newViewData
        button.text = newViewData.repeatItem?.text
    }

    override fun onClick(view: View) {
        // Skipped when nothing is bound yet or the row definition key is null.
        viewData?.let { data ->
            data.rowDocumentDefinitionKey?.let { key ->
                elementCallback.putAlias(data.elementKey, key)
            }
        }
    }

    companion object {

        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): ButtonViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.simple_btn, parent, false)

            return ButtonViewHolder(view, pathProvider, elementCallback)
        }
    }

}
