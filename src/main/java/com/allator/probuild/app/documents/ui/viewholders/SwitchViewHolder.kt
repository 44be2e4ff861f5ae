/*
 * Shows a labelled on/off switch for an element and writes user toggles back through the
 * KeyValueStore callback. bind stores the data first and then sets the switch. The change listener
 * compares against that stored value, so a change bind makes itself sees no difference and sends
 * nothing.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData
import com.allator.probuild.R

class SwitchViewHolder private constructor(
        view: View,
        pathProvider: DatabasePaths,
        elementCallback: KeyValueStore
) : BaseElementViewHolder(view, pathProvider, elementCallback), CompoundButton.OnCheckedChangeListener {

    private val switchView: SwitchCompat = view.findViewById(R.id.switch_view)

    private var viewData: ElementViewData? = null

    init {
        switchView.setOnCheckedChangeListener(this)
    }

    fun bind(newViewData: ElementViewData) {
        // This must happen before isChecked is set below. Setting it fires onCheckedChanged, and
        // with stale data the guard there would report the bound value as a user change.
        viewData = newViewData

        switchView.text = newViewData.toggleSwitch?.label
        // A missing toggleSwitch and a null value both show as off.
        switchView.isChecked = newViewData.toggleSwitch?.value == true
    }

    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        viewData?.also {
            if (it.toggleSwitch?.value != isChecked) {
                elementCallback.putEnabled(it.elementKey, isChecked)
            }
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): SwitchViewHolder {
            return SwitchViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.cell_switch, parent, false),
                pathProvider,
                elementCallback
            )
        }
    }
}
