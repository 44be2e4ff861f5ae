/*
 * Shows one date of an ElementViewData as a clickable link and, on tap, passes the element key and
 * the date's ISO form to the KeyValueStore through putDescription; taps before the first bind do
 * nothing.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allator.probuild.R
import com.allator.probuild.app.util.DrawableTintUtils
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData

class LinkViewHolder private constructor(
    view: View,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore,
): BaseElementViewHolder(view, pathProvider, elementCallback), View.OnClickListener {

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): LinkViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_link_date_picker, parent, false)
            return LinkViewHolder(view, pathProvider, elementCallback)
        }
    }

    private var viewData: ElementViewData? = null
    /**
     * Taps on this view alone reach onClick; it is the only view the holder looks up.
     */
    private val linkView: TextView = view.findViewById(R.id.link_view)

    init {
        linkView.setOnClickListener(this)
        // Index 2 of compoundDrawables is the right-hand drawable; unlike the relative array it is
        // not mirrored for right-to-left layouts.
        DrawableTintUtils.tintDrawable(
            view.context,
            linkView.compoundDrawables[2],
            R.color.disabledButton
        )
    }


    fun bind(newViewData: ElementViewData) {
        viewData = newViewData
        // A null date sets null text and leaves the link blank, yet a tap still sends the element
        // key with a null value.
        linkView.text = newViewData.date?.localDayLongFormat
    }

    override fun onClick(v: View) {
        viewData?.run {
            elementCallback.putDescription(elementKey, date?.isoFormat)
        }
    }
}
