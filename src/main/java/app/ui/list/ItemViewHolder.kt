/*
 * Shows a timesheet list header row. bind copies the header's date and total time into the layout
 * and keeps no item or click handling.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemPanelBinding
import timesheet.viewdata.TimesheetListItemViewData

class ItemViewHolder private constructor(
    private val binding: ItemPanelBinding,
): RecyclerView.ViewHolder(binding.root) {

    companion object {

        fun create(parent: ViewGroup): ItemViewHolder {
            val binding = ItemPanelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(binding)
        }
    }

    fun bind(item: TimesheetListItemViewData) {
        binding.titleText.text = item.header?.date
        binding.valueText.text = item.header?.totalTime
        // The action row stays visible until isLoaded is true, then fades out.
        binding.actionRow.root.animate().alpha(if (item.isLoaded == true) 0F else 1F)
    }
}
