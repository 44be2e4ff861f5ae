/*
 * Shows a TimesheetUserViewData as a mixed list of header rows and clickable timesheet rows,
 * picking the row type from whether an item's header or its timesheet field is set. The adapter
 * starts with a placeholder of one header and one timesheet, and setViewData stores new data and
 * diffs it against the previous data with ViewDataDiffCallback. When the previous data is still
 * the placeholder, each placeholder item takes the viewKey of the new item at its index only if
 * both are of the same kind, so matching rows update in place. Binding goes only through the
 * payload overload.
 */
package app.documents.sections

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ClickableItemViewHolder
import app.ui.list.ItemViewHolder
import timesheet.viewdata.TimesheetListItemHeaderViewData
import timesheet.viewdata.TimesheetListItemTimesheetViewData
import timesheet.viewdata.TimesheetListItemViewData
import timesheet.viewdata.TimesheetUserViewData

class ViewDataAdapter(
        private val callback: (TimesheetListItemViewData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var viewData = EMPTY_VIEW_DATA

    override fun getItemId(position: Int) = viewData.items[position].hashCode().toLong()

    override fun getItemCount() = viewData.items.size

    /**
     * Type 1 is a header and 2 a timesheet. The header is checked first, so an item with both
     * counts as a header, and an item with neither throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            viewData.items[position].header != null -> 1
            viewData.items[position].timesheet != null -> 2
            else -> throw IllegalStateException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        throw IllegalStateException("Not used. Using payloads method.")
    }

    /**
     * Must map the same numbers as getItemViewType; only type 2 rows get the click callback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> ItemViewHolder.create(parent)
            2 -> ClickableItemViewHolder.create(parent, callback)
            else -> throw IllegalStateException()
        }
    }

    /**
     * Payloads are ignored; each row is rebound from the full item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val data = viewData.items[position]
        if (holder is ItemViewHolder) {
            holder.bind(data)
        }
        if (holder is ClickableItemViewHolder) {
            holder.bind(data)
        }
    }

    fun setViewData(value: TimesheetUserViewData) {
        val oldViewData = viewData
        viewData = value

        diffAndDispatch(oldViewData, value)
    }

    private fun diffAndDispatch(oldViewData: TimesheetUserViewData, newViewData: TimesheetUserViewData) {
        // For example, new items header h, timesheet t1, timesheet t2 give the placeholder keys h
        // and t1, so rows 0 and 1 change and row 2 is inserted. If the new list starts with a
        // timesheet, the placeholder header keeps its old key, so this step does not pair it with
        // that timesheet.
        if (oldViewData == EMPTY_VIEW_DATA) {
            // Copy the new view keys onto the placeholder items before diffing.
            val updatedItems = oldViewData.items.mapIndexed { index, item ->
                val updatedItem = newViewData.items.getOrNull(index)
                when {
                    item.header != null && updatedItem?.header != null -> {
                        item.copy(
                                viewKey = updatedItem.viewKey,
                        )
                    }
                    item.timesheet != null && updatedItem?.timesheet != null -> {
                        item.copy(
                                viewKey = updatedItem.viewKey,
                        )
                    }
                    else -> item
                }
            }

            val updatedOldViewData = oldViewData.copy(items = updatedItems)
            DiffUtil.calculateDiff(ViewDataDiffCallback(updatedOldViewData, newViewData)).dispatchUpdatesTo(this)

        } else {
            // Dispatch to updates.
            DiffUtil.calculateDiff(ViewDataDiffCallback(oldViewData, newViewData)).dispatchUpdatesTo(this)
        }
    }

    companion object {

        const val DEFAULT_SPAN_COUNT = 8

        private val EMPTY_VIEW_DATA = run {

            val viewData = ArrayList<TimesheetListItemViewData>()

            val viewDataHeader = TimesheetListItemHeaderViewData(
                    date = "",
                    totalTime = "",
            )
            val entryHeader = TimesheetListItemViewData(false, viewKey = "", header = viewDataHeader, timesheet = null)
            viewData.add(entryHeader)

            // Runs once, giving exactly one timesheet placeholder after the header.
            for (i in 0 until 1) {

                val item = TimesheetListItemTimesheetViewData(
                        timesheetKey = "",
                        clockInTime = "",
                        clockOutTime = "",
                        totalTime = "",
                        isClockedIn = false,
                        projectName = ""
                )

                val timesheetItem = TimesheetListItemViewData(false, viewKey = "", header = null, timesheet = item)
                viewData.add(timesheetItem)
            }

            TimesheetUserViewData(
                    isLoaded = false,
                    isEmpty = false,
                    userName = "",
                    totalTimeLabel = "",
                    totalTime = "",
                    items = viewData,
                    empty = null
            )
        }
    }
}
