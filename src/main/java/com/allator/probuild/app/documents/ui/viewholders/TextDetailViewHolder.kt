/*
 * Shows the client part of an ElementViewData as a label, a detail line and two buttons, and maps
 * taps on the label and buttons to KeyValueStore calls keyed by the element key. It is built only
 * through create and remembers the last bound data for onClick, so taps before the first bind do
 * nothing.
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

class TextDetailViewHolder private constructor(
    view: View,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore,
) : BaseElementViewHolder(view, pathProvider, elementCallback), View.OnClickListener {

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): TextDetailViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.view_label_textdetail_button_textview,
                    parent, false
                )
            return TextDetailViewHolder(view, pathProvider, elementCallback)
        }
    }

    private val label: TextView = view.findViewById(R.id.label)
    private val firstButton: Button = view.findViewById(R.id.first_button)
    private val secondButton: Button = view.findViewById(R.id.second_button)
    private val valueView: TextView = view.findViewById(R.id.detail_value)
    private var viewData: ElementViewData? = null

    /**
     * The label is clickable but the detail line is not; the detail view gets no listener.
     */
    init {
        label.setOnClickListener(this)
        firstButton.setOnClickListener(this)
        secondButton.setOnClickListener(this)

        // Only the label's relative compound drawables are tinted, and only once at creation.
        DrawableTintUtils.tintDrawables(
            view.context,
            label.compoundDrawablesRelative,
            R.color.disabledButton
        )
    }
    
    /**
     * Each of the four views is hidden with GONE when its text is null and shown otherwise; for
     * example, a client with only clientName set shows the label and hides both buttons and the
     * detail line.
     */
    fun bind(newViewData: ElementViewData) {
        viewData = newViewData
        label.text = newViewData.client?.clientName
        label.visibility = if (newViewData.client?.clientName == null) View.GONE else View.VISIBLE
        firstButton.text = newViewData.client?.changeButtonText
        firstButton.visibility = if (newViewData.client?.changeButtonText == null) View.GONE else View.VISIBLE
        secondButton.text = newViewData.client?.removeButtonText
        secondButton.visibility = if (newViewData.client?.removeButtonText == null) View.GONE else View.VISIBLE
        valueView.text = newViewData.client?.detailText
        valueView.visibility = if (newViewData.client?.detailText == null) View.GONE else View.VISIBLE
    }

    override fun onClick(view: View) {
        // A label tap calls putLink only when the client has a clientKey; the first and second
        // buttons call lockKey and clearValue with just the element key.
        viewData?.let { newViewData ->
            if (view == label) {
                newViewData.client?.clientKey?.let { key ->
                    elementCallback.putLink(newViewData.elementKey, key)
                }
            } else if (view == firstButton) {
                elementCallback.lockKey(newViewData.elementKey)
            } else if (view == secondButton) {
                elementCallback.clearValue(newViewData.elementKey)
            }
        }
    }
    
}
