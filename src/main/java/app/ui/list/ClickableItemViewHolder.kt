/*
 * Shows one timesheet row in a RecyclerView. bind writes the project name, total time, clock-in
 * range and clocked-in state and keeps the item. A row click forwards the item to the callback
 * only once it is loaded.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.R
import app.databinding.DualItemBinding2
import com.allator.probuild.app.util.DrawableTintUtils
import timesheet.viewdata.TimesheetListItemTimesheetViewData
import timesheet.viewdata.TimesheetListItemViewData

class ClickableItemViewHolder private constructor(
    private val binding: DualItemBinding2,
    private val callback: (TimesheetListItemViewData) -> Unit,
): RecyclerView.ViewHolder(binding.root) {

    companion object {

        fun create(parent: ViewGroup, callback: (TimesheetListItemViewData) -> Unit): ClickableItemViewHolder {
            val binding = DualItemBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
            return ClickableItemViewHolder(binding, callback)
        }
    }

    private var item: TimesheetListItemViewData? = null

    init {
        itemView.setOnClickListener { onItemClicked(it) }
    }

    private fun onItemClicked(view: View) {
        // Clicks are ignored before any bind and while isLoaded is false or null.
        if (item?.isLoaded == true) {
            item?.let(callback)
        }
    }

    fun bind(item: TimesheetListItemViewData) {
        this.item = item
        binding.titleText.text = item.timesheet?.projectName
        binding.priceText.text = item.timesheet?.totalTime
        // Both side rows stay at alpha 1 until isLoaded is true, then fade to 0.
        binding.rightRow.root.animate().alpha(if (item.isLoaded == true) 0F else 1F)
        binding.subtitleText.text = item.timesheet?.let(::formatName)
        binding.leftRow.root.animate().alpha(if (item.isLoaded == true) 0F else 1F)
        // Clocked-in state drives the indicator (GONE otherwise, freeing its space) and the icon
        // tint, purple_500 versus dark_blue_1.
        binding.thumbView.visibility = if (item.timesheet?.isClockedIn == true) View.VISIBLE else View.GONE
        DrawableTintUtils.tintDrawable(binding.root.context, binding.iconView.drawable, if (item.timesheet?.isClockedIn == true) R.color.purple_500 else R.color.dark_blue_1)
    }

    /**
     * Returns "08:00 - 16:30" for those two times. An empty clockInTime gives an empty string,
     * whatever clockOutTime holds.
     */
    private fun formatName(item: TimesheetListItemTimesheetViewData): String {
        return if (item.clockInTime.isNotEmpty()) {
            item.clockInTime + " - " + item.clockOutTime
        } else {
            ""
        }
    }
}
