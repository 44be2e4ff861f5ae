/*
 * Shows a row-backed element as title, subtitle and detail text, with a dotted border when the
 * element is flagged with a required error. bind stores the data and lays it out. A tap anywhere
 * on the item sends the element key, the row's definition key and the row key to putTextWithScope.
 * viewData can be read from outside but is only set by bind.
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

class DetailViewHolder private constructor(
    view: View,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore
) : BaseElementViewHolder(view, pathProvider, elementCallback), View.OnClickListener {

    private val container: View = view.findViewById(R.id.container)

    private val title: TextView = view.findViewById(R.id.title)
    private val subtitle: TextView = view.findViewById(R.id.subtitle)
    private val detail: TextView = view.findViewById(R.id.detail)

    var viewData: ElementViewData? = null
        private set

    init {
        view.setOnClickListener(this)
    }

    fun bind(newViewData: ElementViewData) {
        viewData = newViewData

        // Resource id 0 clears the background, so a holder recycled from an errored element loses
        // the border.
        container.setBackgroundResource(
            if (newViewData.requiredError)
                R.drawable.dotted_border
            else
                0
        )

        val row = newViewData.row
        title.text = row?.item?.nameText

        val descriptionText = row?.item?.descriptionText
        subtitle.text = descriptionText
        // Subtitle and detail collapse when empty, while the title stays visible even with no
        // text.
        subtitle.visibility =
            if (descriptionText.isNullOrEmpty()) View.GONE
            else View.VISIBLE

        val valueText = row?.item?.valueText
        detail.text = valueText
        detail.visibility =
            if (valueText.isNullOrEmpty()) View.GONE
            else View.VISIBLE
    }

    override fun onClick(view: View) {
        viewData?.let { data ->
            val definitionKey = data.row?.rowDocumentDefinitionKey
            val key = data.row?.rowKey
            // Both keys must be present, or the tap is ignored.
            if (definitionKey != null && key != null) {
                elementCallback.putTextWithScope(data.elementKey, definitionKey, key)
            }
        }
    }

    companion object {

        fun create(parent: ViewGroup, pathProvider: DatabasePaths, elementCallback: KeyValueStore): DetailViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.v_d, parent, false)

            return DetailViewHolder(view, pathProvider, elementCallback)
        }
    }
}
