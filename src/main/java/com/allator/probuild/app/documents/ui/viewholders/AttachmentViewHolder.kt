/*
 * Shows the contract part of an ElementViewData as a card with a title, a subtitle and two
 * buttons, and turns taps on them into calls on the KeyValueStore held by the base class.
 * Instances come only from create, which inflates the card layout without attaching it to the
 * parent, as RecyclerView expects. bind stores the data that onClick later reads, so taps before
 * the first bind do nothing.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.allator.probuild.R
import com.allator.probuild.app.util.DrawableTintUtils
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData

class AttachmentViewHolder private constructor(
    view: View,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore,
): BaseElementViewHolder(view, pathProvider, elementCallback),  View.OnClickListener {

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): AttachmentViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_attachment_card, parent, false)
            return AttachmentViewHolder(view, pathProvider, elementCallback)
        }
    }

    private val rowView: View = view.findViewById(R.id.row)
    private val titleView: TextView = view.findViewById(R.id.attachment_name)
    private val subtitleView: TextView = view.findViewById(R.id.attachment_subtitle)
    private val viewButton: Button = view.findViewById(R.id.first_button)
    private val deleteButton: Button = view.findViewById(R.id.second_button)
    /**
     * Last bound data; onClick reads the element key and contract key from it at tap time, not at
     * bind time.
     */
    private var viewData: ElementViewData? = null

    /**
     * One listener serves all three views; onClick tells them apart by comparing the clicked view
     * with each field.
     */
    init {
        rowView.setOnClickListener(this)
        viewButton.setOnClickListener(this)
        deleteButton.setOnClickListener(this)

        // The title and subtitle drawables are tinted once here at creation, so rebinding the
        // holder never repeats it.
        DrawableTintUtils.tintDrawables(
            view.context,
            titleView.compoundDrawablesRelative,
            R.color.disabledButton)

        DrawableTintUtils.tintDrawables(
            view.context,
            subtitleView.compoundDrawablesRelative,
            R.color.accent_500
        )
    }

    /**
     * Each view takes its text and is hidden with GONE when that text is null, so a null contract
     * hides all four views, while an empty string still shows its view.
     */
    fun bind(newViewData: ElementViewData) {
        viewData = newViewData
        titleView.text = newViewData.contract?.contractName
        titleView.visibility = if (newViewData.contract?.contractName == null) View.GONE else View.VISIBLE
        subtitleView.text = newViewData.contract?.contractText
        subtitleView.visibility = if (newViewData.contract?.contractText == null) View.GONE else View.VISIBLE
        viewButton.text = newViewData.contract?.changeButtonText
        viewButton.visibility = if (newViewData.contract?.changeButtonText == null) View.GONE else View.VISIBLE
        deleteButton.text = newViewData.contract?.removeButtonText
        deleteButton.visibility = if (newViewData.contract?.removeButtonText == null) View.GONE else View.VISIBLE
    }

    override fun onClick(view: View) {
        // A row tap with no contract key is ignored; the two buttons pass only the element key.
        viewData?.let { newViewData ->
            if (view == rowView) {
                newViewData.contract?.contractKey?.let { contractKey ->
                    elementCallback.putLabel(newViewData.elementKey, contractKey)
                }
            } else if (view == viewButton) {
                elementCallback.clearCache(newViewData.elementKey)
            } else if (view == deleteButton) {
                elementCallback.markKey(newViewData.elementKey)
            }
        }
    }
}
